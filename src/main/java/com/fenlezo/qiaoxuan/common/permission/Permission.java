/*
 * Maps system permission names to a display name and a prompt text, and builds the notice shown
 * when permissions are missing. getPermissionNotice looks names up in the static map that is
 * filled at class load.
 */
package com.fenlezo.qiaoxuan.common.permission;

import android.Manifest;

import java.io.Serializable;
import java.util.HashMap;

public class Permission {
    private static final HashMap<String,PermissionModel> permissionModels = new HashMap<>();

    static {
        // ACCESS_NOTIFICATION_POLICY has a model here but is not in the permissions array below.
        permissionModels.put(Manifest.permission.ACCESS_NOTIFICATION_POLICY,  new PermissionModel(Manifest.permission.ACCESS_NOTIFICATION_POLICY, "通知", "开启通知，不再错过重要消息"));
        permissionModels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, "保存图片", "开启保存图片权限，存入您的图片"));
        permissionModels.put(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionModel(Manifest.permission.ACCESS_FINE_LOCATION, "定位", "开启定位权限"));
        permissionModels.put(Manifest.permission.READ_PHONE_STATE, new PermissionModel(Manifest.permission.READ_PHONE_STATE, "手机信息", "获取手机信息可以更准确的帮您推荐"));
        permissionModels.put(Manifest.permission.CAMERA, new PermissionModel(Manifest.permission.CAMERA, "手机拍照", "拍照获取图片"));

    }

    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * 获取一个自定义message的message体
     */
    public static String getPermissionNotice(String ... permissionName){
        String notice;
        // Several names are joined by their display names, e.g. CAMERA and ACCESS_FINE_LOCATION
        // give 请检查 手机拍照,定位 权限，缺失权限 影响使用; the last comma is removed before the suffix is appended.
        if(permissionName.length > 1){
            StringBuilder stringBuilder = new StringBuilder("请检查 ");
            for(String name : permissionName){
                stringBuilder.append(permissionModels.get(name).name).append(",");
            }
            notice = stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(",")).append(" 权限，缺失权限 影响使用").toString();
        }else {
            // A single name returns its own prompt. At least one name is required, and a name
            // missing from the map makes get return null, which throws NullPointerException.
            notice = permissionModels.get(permissionName[0]).selfNotice;
        }
        return notice;
    }


    static class PermissionModel implements Serializable{

        private static final long serialVersionUID = -2582697189857593773L;

        private String name;
        private String systemPermission;
        private String selfNotice;

        public PermissionModel(String systemPermission, String name,String selfNotice){
            this.name = name;
            this.systemPermission = systemPermission;
            this.selfNotice = selfNotice;
        }
    }
}
