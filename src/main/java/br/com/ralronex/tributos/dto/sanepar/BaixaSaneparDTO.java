/*
 * Builds a transfer copy of a BaixaSanepar entity through the static from method. It copies the
 * id, type, status, user, both dates and file name directly, but keeps only the id of the linked
 * PagamentoLote rather than the whole lot.
 */
package br.com.ralronex.tributos.dto.sanepar;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.enums.sanepar.SituacaoBaixaSanepar;
import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class BaixaSaneparDTO {

    private Long id;
    private TipoBaixaSanepar tipo;
    private String usuario;
    private PagamentoLoteId lote;
    private LocalDate dataLancamento;
    private LocalDate dataInclusao;
    private String nomeArquivo;
    private SituacaoBaixaSanepar situacao;

    /**
     * Expects a non-null entity, because the first getter call on a null argument throws
     * NullPointerException.
     */
    public static BaixaSaneparDTO from(BaixaSanepar baixaSanepar) {
        BaixaSaneparDTO dto = new BaixaSaneparDTO();
        dto.setId(baixaSanepar.getId());
        dto.setTipo(baixaSanepar.getTipo());
        dto.setSituacao(baixaSanepar.getSituacao());
        dto.setUsuario(baixaSanepar.getUsuario());
        dto.setDataLancamento(baixaSanepar.getDataLancamento());
        dto.setDataInclusao(baixaSanepar.getDataInclusao());
        dto.setNomeArquivo(baixaSanepar.getNomeArquivo());

        // If the entity has no lote, or the lote's id is null, ifPresent never runs and the lote
        // field stays null instead of failing.
        Optional.ofNullable(baixaSanepar.getLote())
                .map(PagamentoLote::getId)
                .ifPresent(dto::setLote);

        return dto;
    }

}
