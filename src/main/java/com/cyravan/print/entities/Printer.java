/*
 * Lombok @Data generates accessors for one printer's address, model, serial, readiness flag and
 * status message.
 */
package com.cyravan.print.entities;

import lombok.Data;

@Data
public class Printer {
    String address;
    String model;
    String serial;
    Boolean isReady;
    String message;
}
