/*
 * Value object for a pushed notification's title, content and time strings, with equality and
 * hashing over all three, so instances with the same three strings match in hash-based
 * collections.
 */
package cn.selnorex.pedometer.model;

public class NotificatuinPushModel{

    String title;
    String content;
    String time;


    public NotificatuinPushModel(String title, String content, String time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof NotificatuinPushModel) {
            NotificatuinPushModel n =(NotificatuinPushModel)o;
            // A null field in this object throws NullPointerException, while a null field in the
            // other object just yields false.
            if ((this.title.equals(n.title)) && (this.content.equals(n.content)) &&
                    this.time.equals(n.time) ){
                return true;

            } else {
                return false;
            }

        } else {
            return false;

        }
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold as String.hashCode; with all three hashes equal to 1 the result
        // is (1*31+1)*31+1 = 993.
        int result = title.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + time.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NotificatuinPushModel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", time='" + time + '\'' +
                '}';
    }



}
