/*
 * Holds one printer string; Lombok generates accessors, equals and both constructors.
 */
package com.cyravan.print.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PrinterRequest {
    String printer;
}
