/*
 * Pairs a service UUID with a characteristic UUID in public, mutable fields.
 */
package cn.selnorex.pedometer.model;

import java.util.UUID;

public class NotificationInfo {

    public UUID service;

    public UUID characteristic;

    public NotificationInfo(UUID service, UUID characteristic){
        this.service = service;
        this.characteristic = characteristic;
    }

}
