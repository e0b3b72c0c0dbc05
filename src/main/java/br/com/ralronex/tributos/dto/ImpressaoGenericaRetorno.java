/*
 * Pairs the bytes of a generated file with its file name.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ImpressaoGenericaRetorno {
    private byte[] stream;
    private String fileName;
}
