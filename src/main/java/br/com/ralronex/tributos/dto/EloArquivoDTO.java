package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored file (image) of a cadastro: id, name, creation date and the user who attached it. The constructor
 * order is the one of the JPQL select in EloArquivoRepository.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EloArquivoDTO {

    private Long id;

    private String nome;

    private LocalDate dataCriacao;

    private String usuario;

}
