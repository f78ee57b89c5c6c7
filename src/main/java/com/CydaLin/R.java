package com.CydaLin;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=2130837548;
    }
    public static final class string {
        public static final int misfire=2131099686;
    }
}
