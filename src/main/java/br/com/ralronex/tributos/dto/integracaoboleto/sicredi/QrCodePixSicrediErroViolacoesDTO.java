/*
 * Carries the string fields propriedade, razao and valor, with Lombok-generated getters, setters,
 * equals and toString.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import lombok.Data;

@Data
public class QrCodePixSicrediErroViolacoesDTO {

    private String propriedade;
    private String razao;
    private String valor;

}
