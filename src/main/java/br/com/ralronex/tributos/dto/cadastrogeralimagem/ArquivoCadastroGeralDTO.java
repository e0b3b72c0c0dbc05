/*
 * Copies five metadata fields of a CadastroGeralImagem into a flat object through the static from
 * factory. The factory uses the Lombok builder, which is backed by the all-args constructor, and
 * @Data adds accessors, equals and hashCode.
 */
package br.com.ralronex.tributos.dto.cadastrogeralimagem;

import br.com.ralronex.tributos.domain.CadastroGeralImagem;
import br.com.ralronex.tributos.domain.TipoCadastroGeralImagem;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ArquivoCadastroGeralDTO {
    private Long id;
    private TipoCadastroGeralImagem tipoArquivo;
    private String descricao;
    private LocalDate dataInclusao;
    private String usuario;

    /**
     * Assigns each getter result by reference, so tipoArquivo is the same object the entity holds.
     * A null argument throws NullPointerException at the first getter call.
     */
    public static ArquivoCadastroGeralDTO from(CadastroGeralImagem cadastroGeralImagem){
        return ArquivoCadastroGeralDTO.builder()
                .id(cadastroGeralImagem.getId())
                .tipoArquivo(cadastroGeralImagem.getTipoArquivo())
                .descricao(cadastroGeralImagem.getDescricao())
                .dataInclusao(cadastroGeralImagem.getDataInclusao())
                .usuario(cadastroGeralImagem.getUsuario())
                .build();
    }
}
