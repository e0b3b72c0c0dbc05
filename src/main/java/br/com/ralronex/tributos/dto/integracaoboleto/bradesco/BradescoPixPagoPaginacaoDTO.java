/*
 * Pagination counters for a list of paid Pix entries. Each is a nullable Integer, so a counter
 * absent from the input stays null.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class BradescoPixPagoPaginacaoDTO {
    Integer paginaAtual;
    Integer itensPorPagina;
    Integer quantidadeDePaginas;
    Integer quantidadeTotalDeItens;
}
