/*
 * Merges a Caucao and its CadastroImobiliarioCaucao link record into one flat summary object. The
 * link record supplies the row id and the release state (liberado, dataLiberacao), and the Caucao
 * supplies the rest.
 */
package br.com.ralronex.tributos.dto.caucao;

import br.com.ralronex.tributos.domain.Caucao;
import br.com.ralronex.tributos.domain.TipoCaucao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CaucaoResumoImobiliarioDTO {

    /**
     * Id of the link record, not of the Caucao; the Caucao's own id goes in caucaoId.
     */
    private Long id;
    private Long caucao;
    private Long caucaoId;
    private String numeroAlvara;
    private CaucaoAtoDTO ato;
    private List<TipoCaucao> tiposCaucao;
    private String observacao;
    private Boolean liberado;
    private LocalDate dataLiberacao;

    /**
     * Neither argument may be null, since both are read directly. ato stays null when the Caucao
     * has none, and observacao takes the Caucao's motivo.
     */
    public static CaucaoResumoImobiliarioDTO from(
            Caucao caucao,
            CadastroImobiliarioCaucao imobCaucao) {
        return CaucaoResumoImobiliarioDTO.builder()
                .id(imobCaucao.getId())
                .caucao(caucao.getCaucao())
                .caucaoId(caucao.getId())
                .numeroAlvara(caucao.getNumeroAlvara())
                .ato(Optional.ofNullable(caucao.getAto())
                        .map(CaucaoAtoDTO::from)
                        .orElse(null))
                .tiposCaucao(caucao.getTiposCaucao())
                .observacao(caucao.getMotivo())
                .liberado(imobCaucao.getLiberado())
                .dataLiberacao(imobCaucao.getDataLiberacao())
                .build();
    }
}
