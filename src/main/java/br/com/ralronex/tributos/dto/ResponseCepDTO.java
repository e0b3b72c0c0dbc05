/*
 * Holds the address fields returned by a postal-code lookup and reports whether they came back
 * empty.
 */
package br.com.ralronex.tributos.dto;

import java.util.Objects;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class ResponseCepDTO {
    private String cep;
    private String logradouro;
    private String localidade;
    private String bairro;
    private String uf;
    private String ibge;

    /**
     * True only when cep, logradouro, bairro, uf and ibge are all null; localidade is not checked.
     */
    public boolean hasAllNullFields() {
        return Stream.of(cep, logradouro, bairro, uf, ibge).allMatch(Objects::isNull);
    }
}
