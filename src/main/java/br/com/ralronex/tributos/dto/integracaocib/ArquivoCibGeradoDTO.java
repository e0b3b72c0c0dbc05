/*
 * Pairs a generated file's name with its raw byte content.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ArquivoCibGeradoDTO {
    private String nomeArquivo;
    private byte[] conteudo;
}
