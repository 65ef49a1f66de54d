package com.supersdk.common.bean;

/**
 * Stand-in for the closed channel SDK, which is not to be had here: only what the app calls.
 */
public class GameInfor {
    private String service_id;
    private String service_name;
    private String role_id;
    private String role_name;
    private String role_level;
    private String role_type;
    private String role_time;
    private String describe;
    private String money;
    private String power_value;
    private String experience;
    private String vip;
    private String partyName;

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_type(String role_type) {
        this.role_type = role_type;
    }

    public void setRole_time(String role_time) {
        this.role_time = role_time;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPower_value(String power_value) {
        this.power_value = power_value;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    @Override
    public String toString() {
        return "role_type=" + role_type + " service_id=" + service_id + " service_name=" + service_name
                + " role_id=" + role_id + " role_name=" + role_name + " role_level=" + role_level
                + " experience=" + experience + " power_value=" + power_value;
    }
}
