/*
 * Pairs a document id with a list of debit ids.
 */
package br.com.ralronex.tributos.dto;

import java.util.List;

import lombok.Data;

@Data
public class DebitosCdaDTO {
    private Long idDocumento;
    private List<Long> debitos;
}
