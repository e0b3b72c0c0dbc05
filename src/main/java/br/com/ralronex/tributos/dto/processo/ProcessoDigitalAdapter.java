/*
 * Converts a process record from the digital process module into the common lookup DTO. from is
 * the single entry point and hands the nested type to montaTipo; missing nested parts become null
 * fields instead of failing.
 */
package br.com.ralronex.tributos.dto.processo;

import br.com.ralronex.processodigital.dto.ProcessDTO;
import br.com.ralronex.processodigital.dto.ProcessSubjectDTO;
import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;

import java.util.Objects;
import java.util.Optional;

public final class ProcessoDigitalAdapter {

    private ProcessoDigitalAdapter() {
    }

    /**
     * Null input returns null. The id becomes its toString text, the Integer year widens to Long,
     * and numeroExercicio is copied as given rather than built.
     */
    public static ProcessoConsultaDTO from(final ProcessDTO process) {
        if (Objects.isNull(process)) {
            return null;
        }
        return ProcessoConsultaDTO.builder()
                .id(Optional.ofNullable(process.getId()).map(Objects::toString).orElse(null))
                .numero(process.getNumber())
                .exercicio(Optional.ofNullable(process.getYear()).map(Integer::longValue).orElse(null))
                .numeroExercicio(process.getNumberYear())
                .tipo(montaTipo(process))
                .descricaoAssunto(Optional.ofNullable(process.getSubject()).map(ProcessSubjectDTO::getName).orElse(null))
                .origem(OrigemConsultaProcesso.PROCESSO_DIGITAL)
                .build();
    }

    /**
     * Null when the process has no type.
     */
    private static TipoProcessoConsultaDTO montaTipo(final ProcessDTO process) {
        return Optional.ofNullable(process.getProcessType())
                .map(tipo -> TipoProcessoConsultaDTO.builder()
                        .id(tipo.getId())
                        .descricao(tipo.getName())
                        .build())
                .orElse(null);
    }
}
