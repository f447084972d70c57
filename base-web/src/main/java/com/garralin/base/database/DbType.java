/*
 * Maps database kinds to integer codes and to names; both lookups return POSTGRES for an unmatched
 * code or name, never null.
 */
package com.garralin.base.database;

import java.util.Arrays;

public enum DbType {
    POSTGRES(0), MONGO(1), ORACLE(2),KINGBASE(3), HIGHGO(4);

    public int value;

    private DbType(int value) {
        this.value = value;
    }

    public static DbType getByValue(int value){
        return Arrays.stream(DbType.values()).filter(dbTypeEnum -> dbTypeEnum.value == value)
                .findFirst().orElse(DbType.POSTGRES);
    }


    /**
     * Matching is case-insensitive on the constant name, so "mongo" gives MONGO; a null dsType
     * throws NullPointerException.
     */
    public static DbType forName(String dsType){
        return Arrays.stream(DbType.values()).filter(dbTypeEnum -> dsType.equalsIgnoreCase(dbTypeEnum.toString()))
                .findFirst().orElse(DbType.POSTGRES);
    }

}
