/*
 * Flattens an AtendimentoHistorico entity into a DTO through the static factory `from`, copying
 * its id and timestamp and converting any linked CadastroGeral into an address-bearing DTO.
 */
package br.com.ralronex.tributos.dto.atendimento;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;

import java.time.LocalDateTime;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AtendimentoHistoricoDTO {

    private Long id;
    private LocalDateTime horario;
    private EnderecoCadastroGeralDTO cadastroGeral;

    public static AtendimentoHistoricoDTO from(AtendimentoHistorico atendimentoHistorico) {
        var dto = new AtendimentoHistoricoDTO();
        dto.setId(atendimentoHistorico.getId());
        dto.setHorario(atendimentoHistorico.getHorario());
        // A history entry with no CadastroGeral is allowed: the mapping and setter are skipped, so
        // the DTO's cadastroGeral stays null.
        Optional.ofNullable(atendimentoHistorico.getCadastroGeral())
                .map(CadastroGeral::toEnderecoCadastroGeralDTO)
                .ifPresent(dto::setCadastroGeral);
        return dto;
    }
}
