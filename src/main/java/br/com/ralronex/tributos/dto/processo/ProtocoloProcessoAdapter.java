/*
 * Converts a process record from the protocol module into the common lookup DTO, building the
 * number/year text and the nested type through private helpers. descricaoAssunto is never set, so
 * it stays null.
 */
package br.com.ralronex.tributos.dto.processo;

import br.com.ralronex.protocolo.dto.ProcessoDTO;
import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;

import java.util.Objects;
import java.util.Optional;

public final class ProtocoloProcessoAdapter {

    private ProtocoloProcessoAdapter() {
    }

    public static ProcessoConsultaDTO from(final ProcessoDTO processo) {
        if (Objects.isNull(processo)) {
            return null;
        }
        return ProcessoConsultaDTO.builder()
                .id(processo.getId())
                .numero(processo.getNumero())
                .exercicio(processo.getAno())
                .numeroExercicio(montaNumeroExercicio(processo))
                .tipo(montaTipo(processo))
                .origem(OrigemConsultaProcesso.PROTOCOLO)
                .build();
    }

    /**
     * Returns null unless both number and year are present; otherwise joins them with a slash,
     * e.g. numero 42 and ano 9 give "42/9".
     */
    private static String montaNumeroExercicio(final ProcessoDTO processo) {
        if (Objects.isNull(processo.getNumero()) || Objects.isNull(processo.getAno())) {
            return null;
        }
        return processo.getNumero() + "/" + processo.getAno();
    }

    /**
     * Null when the record has no type.
     */
    private static TipoProcessoConsultaDTO montaTipo(final ProcessoDTO processo) {
        return Optional.ofNullable(processo.getTipo())
                .map(tipo -> TipoProcessoConsultaDTO.builder()
                        .id(tipo.getId())
                        .descricao(tipo.getDescricao())
                        .build())
                .orElse(null);
    }
}
