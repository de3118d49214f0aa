/*
 * Holds a list of result items with a count and user flags; unset flags default to -1.
 */
package com.fenlezo.qiaoxuan.common.model;

import java.util.ArrayList;
import java.util.List;

public class BeanWrapper<T> {

    public int userStatus = -1;
    public int hasNext = -1;
    public int count = 0;
    public int userRole = -1;
    public int userLevel = -1;
    public List<T> allBeans=new ArrayList<>();
    public int getDealCount(){
        return count;
    }

}
