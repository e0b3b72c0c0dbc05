/*
 * Carries the result of preparing data to send to the CIB, either as an eligible record or as an
 * ineligible one that holds only a reason. The two static factories choose the case. The eligible
 * factory copies fields from the payload's general data, built-area and address sections. Only the
 * street type description is read from the property register instead of the payload.
 */
package br.com.ralronex.tributos.dto.integracaocib;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.domain.TipoLogradouroCibDominio;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Builder;

/**
 * Resultado da preparação dos dados para envio ao CIB.
 */
@Builder
public record DadosEnvioCibDTO(
        boolean elegivel,
        String motivoInelegibilidade,
        String inscricaoImobiliaria,
        Long tipoImovel,
        Long tpArquitetonico,
        Long destinacaoImovel,
        BigDecimal areaTerreno,
        BigDecimal areaConstruida,
        Long padraoConstrutivo,
        Long qtdGaragem,
        Boolean temPiscina,
        BigDecimal areaPrivativa,
        BigDecimal areaComum,
        Long tipoLogradouro,
        String tipoLogradouroDescricao,
        String nomeLogradouro,
        String bairro,
        String cep,
        Long bice,
        Long anoConstrutivo,
        String numeroImovel
) {
    /**
     * The payload's general data, built-area and address sections must be non-null, because a
     * getter is called on each one directly; motivoInelegibilidade is left null here. The
     * areaConstruida component comes from the general data, while the local variable
     * areaConstruida is the built-area section that supplies the private and common areas.
     */
    public static DadosEnvioCibDTO elegivel(CadurbUiCibPayload payload, CadastroImobiliario cadastroImobiliario) {
        var dadosGerais = payload.getDadosGeraisImovel();
        var areaConstruida = payload.getAreaConstruida();
        var endereco = payload.getEnderecoImovel();

        return DadosEnvioCibDTO.builder()
                .elegivel(true)
                .inscricaoImobiliaria(dadosGerais.getInscricaoImobiliaria())
                .tipoImovel(dadosGerais.getTipoImovel())
                .tpArquitetonico(dadosGerais.getTpArquitetonico())
                .destinacaoImovel(dadosGerais.getDestinacaoImovel())
                .areaTerreno(dadosGerais.getAreaTerreno())
                .areaConstruida(dadosGerais.getAreaConstruida())
                .padraoConstrutivo(dadosGerais.getPadraoConstrutivo())
                .qtdGaragem(dadosGerais.getQtdGaragem())
                .temPiscina(dadosGerais.getTemPiscina())
                .areaPrivativa(areaConstruida.getAreaPrivativa())
                .areaComum(areaConstruida.getAreaComum())
                .tipoLogradouro(endereco.getTipoLogradouro())
                .tipoLogradouroDescricao(Optional.ofNullable(cadastroImobiliario.getLogradouro())
                        .map(Logradouro::getTipoLogradouro)
                        .map(TipoLogradouro::getTipoLogradouroCib)
                        .map(TipoLogradouroCibDominio::getDescricao)
                        .orElse(null))
                .nomeLogradouro(endereco.getNomeLogradouro())
                .bairro(endereco.getBairro())
                .cep(endereco.getCep())
                .bice(endereco.getBice())
                .anoConstrutivo(endereco.getAnoConstrutivo())
                .numeroImovel(endereco.getNumeroImovel())
                .build();
    }

    /**
     * Only elegivel (false) and the reason are set, so every other component is left null by the
     * builder.
     */
    public static DadosEnvioCibDTO inelegivel(String motivo) {
        return DadosEnvioCibDTO.builder()
                .elegivel(false)
                .motivoInelegibilidade(motivo)
                .build();
    }
}
