/*
 * Serializable pair of an id and a command string whose setters both return this, e.g. new
 * ConfirmOrder().setId(id).setCommand(cmd).
 */
package com.dy.hotel.service.entity;

import java.io.Serializable;

public class ConfirmOrder implements Serializable {

    private String id;
    private String command;

    public String getId() {
        return id;
    }

    public ConfirmOrder setId(String id) {
        this.id = id;
        return this;
    }

    public String getCommand() {
        return command;
    }

    public ConfirmOrder setCommand(String command) {
        this.command = command;
        return this;
    }

}
