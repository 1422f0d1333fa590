package com.ixvator;

public final class Manifest
{

    public static final class permission {

        public static final String C2D_MESSAGE = "com.ixvator.permission.C2D_MESSAGE";
    }

}
