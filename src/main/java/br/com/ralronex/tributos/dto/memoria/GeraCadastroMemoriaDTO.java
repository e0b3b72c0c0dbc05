/*
 * Holds the inputs cadastroGeral, exercicio, descricao, dataMemoria and a TipoMemoriaCadastro,
 * with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.enums.memoria.TipoMemoriaCadastro;

import java.time.LocalDate;

import lombok.Data;

@Data
public class GeraCadastroMemoriaDTO {

    private Long cadastroGeral;
    private Long exercicio;
    private String descricao;
    private LocalDate dataMemoria;
    private TipoMemoriaCadastro tipo;
}
