// Stand-in for the push service's message (see PushAgent).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

    public String custom;

    public Map<String, String> extra;
}
