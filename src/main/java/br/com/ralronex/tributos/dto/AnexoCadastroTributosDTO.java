/*
 * Holds one attachment's type, file name, MIME type and Base64 text content plus two numeric
 * registration references, with Lombok generating constructors, builder and accessors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
public class AnexoCadastroTributosDTO {
    private String tipo;
    private String nomeArquivo;
    private String mimeType;
    private String conteudoBase64;
    private Long tipoCadastro;
    private Long cadastroGeral;
}
