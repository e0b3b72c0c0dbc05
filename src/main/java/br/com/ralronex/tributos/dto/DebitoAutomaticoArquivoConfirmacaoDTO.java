package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DebitoAutomaticoArquivoConfirmacaoDTO {

    private Long id;
    private LocalDate dataGeracao;
    private String codigoConvenio;
    private String nomeEmpresa;
    private Long codigoBanco;
    private String nomeBanco;
    private Long nsa;
    private Long versaoLayout;

    /**
     * Copies each field one to one, with the id taken from getId. A null entity throws
     * NullPointerException, while null fields on the entity stay null in the DTO.
     */
    public static DebitoAutomaticoArquivoConfirmacaoDTO toDto(DebitoAutomaticoArquivoConfirmacao entity) {
        return DebitoAutomaticoArquivoConfirmacaoDTO.builder()
                .id(entity.getId())
                .dataGeracao(entity.getDataGeracao())
                .codigoConvenio(entity.getCodigoConvenio())
                .nomeEmpresa(entity.getNomeEmpresa())
                .codigoBanco(entity.getCodigoBanco())
                .nomeBanco(entity.getNomeBanco())
                .nsa(entity.getNsa())
                .versaoLayout(entity.getVersaoLayout())
                .build();
    }
}
