package com.blogspot.ralmelio.showmypc;

import java.security.Permission;

/** Turns System.exit into a SecurityException for one test, so that the test's process lives on, and keeps the status. */
final class ExitTrap extends SecurityManager implements AutoCloseable {
    private final SecurityManager previous = System.getSecurityManager();
    Integer status;

    ExitTrap() {
        System.setSecurityManager(this);
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("exit " + status);
    }

    @Override
    public void close() {
        System.setSecurityManager(previous);
    }
}
