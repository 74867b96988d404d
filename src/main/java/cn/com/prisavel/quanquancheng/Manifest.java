package cn.com.prisavel.quanquancheng;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Generated from the permission declared in the app manifest; change it there, not here.
         */
        public static final String prisavel="getui.permission.GetuiService.com.prisavel";
    }
}
