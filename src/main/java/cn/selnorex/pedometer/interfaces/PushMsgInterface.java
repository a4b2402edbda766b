/*
 * Marker interface that declares no methods.
 */
package cn.selnorex.pedometer.interfaces;

public interface PushMsgInterface {
}
