package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Data Object do CadastroMobiliarioServico
 *
 */
@Data
public class CadastroMobiliarioServicoDTO {

    private Long id;

    /**
     * Enforced only when the DTO goes through bean validation. from sets it without a check.
     */
    @NotNull(message = "Serviço é obrigatório")
    private ServicoDTO servico;

    private Boolean principal = Boolean.FALSE;

    private Boolean gerarLancamento = Boolean.FALSE;

    /**
     * Método estático para criar um Data Object a partir de um Object de entidade.
     *
     * @param servico Objeto de entidade
     * @return Data Object
     */
    public static CadastroMobiliarioServicoDTO from(CadastroMobiliarioServico servico) {
        CadastroMobiliarioServicoDTO dto = new CadastroMobiliarioServicoDTO();

        dto.setId(servico.getId());
        dto.setServico(ServicoDTO.from(servico.getServico()));
        // Values are copied as they are, so a null entity flag replaces the false default.
        dto.setPrincipal(servico.getPrincipal());
        dto.setGerarLancamento(servico.getGerarLancamento());

        return dto;
    }
}
