/*
 * Converts a TipoRequerimento entity into a transfer object by copying its scalar settings. It
 * also flattens the optional debt and boleto report associations into id, number and description
 * fields. The static factory from fills the DTO through the Lombok-generated setters, and fields
 * tied to an absent association stay null.
 */
package br.com.ralronex.tributos.dto.requerimento;

import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.enums.tiporequerimento.TipoVencimentoRequerimento;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class TipoRequerimentoDTO {

    private Long id;
    private String descricao;
    private Long divida;
    private String descricaoDivida;
    private Long prazoPagamento;
    private Long diaFixoVencimento;
    private LocalDate dataFixaVencimento;
    private Boolean ativo;
    private Boolean emiteWeb;
    private Boolean permiteAlterarVencimentoDebito;
    private TipoVencimentoRequerimento tipoVencimento;
    private Long assunto;
    private String tipoRelatorioBoleto;
    private Integer relatorioBoleto;
    private String nomeRelatorio;
    /**
     * Starts as an empty list, not null; from never adds to it, so a converted DTO has no items
     * until a caller fills them.
     */
    private List<TipoRequerimentoItemDTO> itens = new ArrayList();

    public static TipoRequerimentoDTO from(TipoRequerimento tipoRequerimento) {
        TipoRequerimentoDTO dto = new TipoRequerimentoDTO();
        dto.setId(tipoRequerimento.getId());
        dto.setDescricao(tipoRequerimento.getDescricao());
        // The debt link is optional: when it is absent, divida and descricaoDivida stay null and
        // no exception is raised.
        if (Objects.nonNull(tipoRequerimento.getDivida())) {
            dto.setDivida(tipoRequerimento.getDivida().getDivida());
            dto.setDescricaoDivida(tipoRequerimento.getDivida().getDescricao());
        }
        dto.setPrazoPagamento(tipoRequerimento.getPrazoPagamento());
        dto.setAtivo(tipoRequerimento.getAtivo());
        dto.setEmiteWeb(tipoRequerimento.getEmiteWeb());
        dto.setPermiteAlterarVencimentoDebito(tipoRequerimento.getPermiteAlterarVencimentoDebito());
        dto.setTipoVencimento(tipoRequerimento.getTipoVencimento());
        dto.setDiaFixoVencimento(tipoRequerimento.getDiaFixoVencimento());
        dto.setDataFixaVencimento(tipoRequerimento.getDataFixaVencimento());
        dto.setAssunto(tipoRequerimento.getAssunto());
        // The boleto report follows the same rule: all three report fields stay null when none is
        // linked. When one is linked, its tipoRelatorio must be non-null or the description lookup
        // throws.
        if (Objects.nonNull(tipoRequerimento.getRelatorioBoleto())) {
            dto.setTipoRelatorioBoleto(tipoRequerimento.getRelatorioBoleto()
                                                       .getTipoRelatorio()
                                                       .getDescricao());
            dto.setRelatorioBoleto(tipoRequerimento.getRelatorioBoleto().getRelatorio());
            dto.setNomeRelatorio(tipoRequerimento.getRelatorioBoleto().getNome());
        }
        return dto;
    }
}
