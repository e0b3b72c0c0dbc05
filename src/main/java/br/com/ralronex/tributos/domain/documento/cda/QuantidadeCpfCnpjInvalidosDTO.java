/*
 * Holds a count of invalid CPF/CNPJ entries.
 */
package br.com.ralronex.tributos.domain.documento.cda;

import lombok.Data;

@Data
public class QuantidadeCpfCnpjInvalidosDTO {

    private Long quantidadeInvalidos;
}
