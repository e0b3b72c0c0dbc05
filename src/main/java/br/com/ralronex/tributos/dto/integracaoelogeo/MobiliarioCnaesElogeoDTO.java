/*
 * Flattens a mobiliary CNAE link entity into an export DTO. The linked CNAE's id and description
 * are copied, the two Boolean flags become "S"/"N" strings, and the start and end dates are copied
 * unchanged. Each field is set only when its source value is non-null, so a missing source leaves
 * the DTO field null instead of throwing.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class MobiliarioCnaesElogeoDTO {

    /**
     * Holds the id of the linked CNAE, not the id of the link record.
     */
    private Long cnae;
    private String descricao;
    private String cnaePrincipal;
    private String geraLancamento;
    private LocalDate dataInicio;
    private LocalDate dataFim;

    public static MobiliarioCnaesElogeoDTO from(CadastroMobiliarioCnae cadastroMobiliarioCnae) {
        MobiliarioCnaesElogeoDTO mobiliarioCnaesElogeoDTO = new MobiliarioCnaesElogeoDTO();
        // Both the id and the description come from the same CNAE object, so a null CNAE leaves
        // both fields null.
        Optional.ofNullable(cadastroMobiliarioCnae.getCnae())
                .ifPresent(cnae -> mobiliarioCnaesElogeoDTO.setCnae(cnae.getId()));
        Optional.ofNullable(cadastroMobiliarioCnae.getCnae())
                .ifPresent(cnae -> mobiliarioCnaesElogeoDTO.setDescricao(cnae.getDescricao()));
        // A null flag leaves cnaePrincipal null, so consumers can receive "S", "N" or no value at
        // all.
        Optional.ofNullable(cadastroMobiliarioCnae.getCnaePrincipal()).ifPresent(cnaePrincipal -> {
            if (cnaePrincipal == Boolean.TRUE) {
                mobiliarioCnaesElogeoDTO.setCnaePrincipal("S");
            } else {
                mobiliarioCnaesElogeoDTO.setCnaePrincipal("N");
            }
        });
        // Uses the same S/N mapping as the principal flag, and a null source likewise leaves
        // geraLancamento null.
        Optional.ofNullable(cadastroMobiliarioCnae.getGerarLancamento()).ifPresent(gerarLancamento -> {
            if (gerarLancamento == Boolean.TRUE) {
                mobiliarioCnaesElogeoDTO.setGeraLancamento("S");
            } else {
                mobiliarioCnaesElogeoDTO.setGeraLancamento("N");
            }
        });
        Optional.ofNullable(cadastroMobiliarioCnae.getDataFim()).ifPresent(mobiliarioCnaesElogeoDTO::setDataFim);
        Optional.ofNullable(cadastroMobiliarioCnae.getDataInicio()).ifPresent(mobiliarioCnaesElogeoDTO::setDataInicio);
        return mobiliarioCnaesElogeoDTO;
    }
}
