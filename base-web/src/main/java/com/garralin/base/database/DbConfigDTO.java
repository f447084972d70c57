package com.garralin.base.database;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Connection settings of a database server.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DbConfigDTO {
    private String ip;
    private Integer port;
    private String db;
    private String username;
    private String password;

    /**
     * "ip:port/db", the part of a JDBC URL after the driver prefix.
     */
    public String getSimpleConfig() {
        return ip + ":" + port + "/" + db;
    }
}
