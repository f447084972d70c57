/*
 * Resolves the Oracle driver connection behind a JDBC connection for geolatte's Oracle geometry
 * codec. It handles plain Oracle connections, Druid pooled connections and C3P0 proxies. For C3P0
 * it asks the proxy to run the static getRawConnection through reflection. Any failure to unwrap
 * gives null rather than an exception.
 */
package com.garralin.base.support;

import com.alibaba.druid.pool.DruidPooledConnection;
import com.mchange.v2.c3p0.C3P0ProxyConnection;

import java.lang.reflect.Method;
import java.sql.Connection;

import oracle.jdbc.OracleConnection;

import org.geolatte.geom.codec.db.oracle.ConnectionFinder;

@SuppressWarnings("ALL")
public class OracleConnectionFinder implements ConnectionFinder {

	// 通过反射供 C3P0 rawConnectionOperation 调用，返回底层原始连接
	public static Connection getRawConnection(Connection con) {
		// C3P0 replaces the RAW_CONNECTION argument with its underlying connection, so returning
		// the argument hands that connection back.
		return con;
	}

	@Override
	public OracleConnection find(Connection con) {
		if (con instanceof OracleConnection) {
			return (OracleConnection) con;
		} else {
			if (con instanceof DruidPooledConnection) {
				DruidPooledConnection drConn = (DruidPooledConnection) con;
				Connection unwrappedCon = null;
				try {
					// Exceptions from unwrap are swallowed, and the null check below then falls
					// through to return null.
					unwrappedCon = drConn.unwrap(OracleConnection.class);
				} catch (Exception ignored) {
				}
				if (unwrappedCon != null && unwrappedCon instanceof OracleConnection) {
					return (OracleConnection) unwrappedCon;
				}
			} else if (con instanceof C3P0ProxyConnection) {
				C3P0ProxyConnection cpCon = (C3P0ProxyConnection) con;
				Connection unwrappedCon = null;
				try {
					Method rawConnectionMethod = this.getClass().getMethod("getRawConnection", Connection.class);
					// A null target suits the static method, and RAW_CONNECTION is the marker C3P0
					// substitutes before invoking it.
					unwrappedCon = (Connection) cpCon.rawConnectionOperation(rawConnectionMethod, null,
							new Object[]{C3P0ProxyConnection.RAW_CONNECTION});
				} catch (Exception ignored) {
				}
				if (unwrappedCon != null && unwrappedCon instanceof OracleConnection) {
					return (OracleConnection) unwrappedCon;
				}
			}
		}
		// Reached for other pool types and for unwraps that fail or give a non-Oracle connection.
		return null;
	}

}
