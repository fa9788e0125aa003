// Stand-in for the INTL SDK's local notification (com.fenvitix.api.push).
package com.fenvitix.api.push;

public class INTLLocalNotification {
    public int actionType_ = 1;
    public int notificationID_;
    public String title_ = "";
    public String content_ = "";
    public String tickerText_ = "";
    public String actionParameter_ = "";
    public long fireTime_;
    public int soundEnabled_ = 1;
    public String ringUri_ = "";
    public String smallIcon_ = "";
    public int lights_;
    public int vibrate_;

    @Override
    public String toString() {
        return "{id " + notificationID_ + ", title " + title_ + ", content " + content_ + ", fireTime " + fireTime_ + "}";
    }
}
