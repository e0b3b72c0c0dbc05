/*
 * Lombok data holder pairing a person id and responsible flag with document and name.
 */
package br.com.ralronex.tributos.dto;

import static lombok.AccessLevel.PRIVATE;

import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = PRIVATE)
public class CadastroGeralResponsavelDTO {

    Long pessoa;
    Boolean responsavel;
    String cnpjCpf;
    String nome;

}
