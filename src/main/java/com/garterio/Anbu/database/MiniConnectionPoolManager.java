package com.garterio.Anbu.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Pool of physical connections from a ConnectionPoolDataSource. At most maxConnections are in use
 * at once; closing a connection that the pool handed out gives it back for the next caller.
 */
public class MiniConnectionPoolManager {

    private static final int TIMEOUT_SECONDS = 60;
    private static final int VALID_SECONDS = 5;

    private final ConnectionPoolDataSource dataSource;
    private final Semaphore permits;
    private final Deque<PooledConnection> idle = new ArrayDeque<PooledConnection>();
    private final Set<PooledConnection> inUse = new HashSet<PooledConnection>();
    private boolean disposed = false;

    private final ConnectionEventListener listener = new ConnectionEventListener() {
        public void connectionClosed(ConnectionEvent event) {
            giveBack((PooledConnection) event.getSource(), true);
        }

        public void connectionErrorOccurred(ConnectionEvent event) {
            giveBack((PooledConnection) event.getSource(), false);
        }
    };

    /**
     * Opens the first connection at once, so a database that cannot be reached fails here.
     */
    public MiniConnectionPoolManager(ConnectionPoolDataSource dataSource, int maxConnections) throws SQLException {
        this.dataSource = dataSource;
        this.permits = new Semaphore(maxConnections, true);
        PooledConnection first = dataSource.getPooledConnection();
        first.addConnectionEventListener(listener);
        idle.push(first);
    }

    /**
     * Waits up to 60 seconds for a free place, then hands out an idle connection that still
     * answers, or a new one.
     */
    public Connection getValidConnection() throws SQLException {
        try {
            if (!permits.tryAcquire(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new SQLException("Timeout waiting for a free database connection.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("Interrupted while waiting for a database connection.", e);
        }
        try {
            return connect();
        } catch (SQLException | RuntimeException e) {
            permits.release();
            throw e;
        }
    }

    private Connection connect() throws SQLException {
        PooledConnection pooled;
        while ((pooled = take()) != null) {
            try {
                Connection connection = pooled.getConnection();
                if (connection.isValid(VALID_SECONDS)) {
                    return connection;
                }
            } catch (SQLException stale) {
                // A connection that the server has dropped is replaced below.
            }
            synchronized (this) {
                inUse.remove(pooled);
            }
            discard(pooled);
        }
        pooled = dataSource.getPooledConnection();
        pooled.addConnectionEventListener(listener);
        synchronized (this) {
            inUse.add(pooled);
        }
        return pooled.getConnection();
    }

    private synchronized PooledConnection take() throws SQLException {
        if (disposed) {
            throw new SQLException("Connection pool disposed.");
        }
        PooledConnection pooled = idle.poll();
        if (pooled != null) {
            inUse.add(pooled);
        }
        return pooled;
    }

    private synchronized void giveBack(PooledConnection pooled, boolean reusable) {
        if (!inUse.remove(pooled)) {
            return;
        }
        if (reusable && !disposed) {
            idle.push(pooled);
        } else {
            discard(pooled);
        }
        permits.release();
    }

    private void discard(PooledConnection pooled) {
        pooled.removeConnectionEventListener(listener);
        try {
            pooled.close();
        } catch (SQLException ignore) {
            // The connection is dropped either way.
        }
    }

    /**
     * Closes the idle connections; those in use are closed as they come back. No connection can
     * be had after this.
     */
    public synchronized void dispose() throws SQLException {
        if (disposed) {
            return;
        }
        disposed = true;
        SQLException first = null;
        for (PooledConnection pooled : idle) {
            pooled.removeConnectionEventListener(listener);
            try {
                pooled.close();
            } catch (SQLException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        idle.clear();
        if (first != null) {
            throw first;
        }
    }
}
