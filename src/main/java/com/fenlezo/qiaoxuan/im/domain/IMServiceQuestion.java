package com.fenlezo.qiaoxuan.im.domain;

import java.io.Serializable;

/**
 * One consult question of the service picker, as api/consult lists it. Only questions with Status
 * 1 are shown; GroupId is the customer-service group the question is served by.
 */
public class IMServiceQuestion implements Serializable {

    public int Id;
    public String Name;
    public String GroupId;
    public int Status;
}
