/*
 * Builds a read-only view of one notary-integration declaration from its domain entity. Coded
 * fields become their description text, and the participant and municipality collections become
 * lists of small view objects. The static factory from sets every value through the
 * Lombok-generated builder, and since the class has getters but no setters, an instance stays as
 * built.
 */
package br.com.ralronex.tributos.dto.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class IntegracaoCartorioDeclaracaoViewDTO {

    private Long id;
    private String matricula;
    private String inscricaoMunicipal;
    private String tipoServico;
    private String tipoDeclaracao;
    private String tipoOperacaoImobiliaria;
    /**
     * Dates, amounts and areas from here on are copied exactly as the entity holds them, so a null
     * in the entity stays null in the view; only the coded fields get a placeholder.
     */
    private LocalDate dataLavraturaRegistroAverbacao;
    private LocalDate dataNegocioJuridico;
    private BigDecimal valorOperacaoImobiliaria;
    private BigDecimal valorBaseCalculoItbiItcmd;
    private String formaPagamento;
    private String destinacao;
    private String tipoLogradouro;
    private String nomeLogradouro;
    private String numeroImovel;
    private String complementoNumeroImovel;
    private String complementoEndereco;
    private String bairro;
    private String cep;
    private String cib;
    private String localizacao;
    private BigDecimal areaImovel;
    private BigDecimal areaConstruida;
    /**
     * Buyers and sellers share one participant view type, and both lists are built by passing each
     * entity participant through IntegracaoCartorioParticipanteViewDTO.from in the entity's
     * iteration order.
     */
    private List<IntegracaoCartorioParticipanteViewDTO> adquirentes;
    private List<IntegracaoCartorioParticipanteViewDTO> alienantes;
    /**
     * Each municipality keeps only its id and IBGE code, taken from the entity's getMunicipiosUF
     * collection.
     */
    private List<MunicipioImovelDTO> municipios;

    /**
     * The three collection getters must not return null, because stream() is called on each
     * directly and a null would throw NullPointerException; an empty collection simply yields an
     * empty list.
     */
    public static IntegracaoCartorioDeclaracaoViewDTO from(IntegracaoCartorioDeclaracao declaracao) {
        return IntegracaoCartorioDeclaracaoViewDTO.builder().id(declaracao.getId())
                .matricula(declaracao.getMatricula())
                .inscricaoMunicipal(declaracao.getInscricaoMunicipal())
                .tipoServico(declaracao.getTipoServico() != null ? declaracao.getTipoServico().getDescricao() : "-")
                .tipoDeclaracao(declaracao.getTipoDeclaracao() != null ? declaracao.getTipoDeclaracao().getDescricao() : "-")
                .tipoOperacaoImobiliaria(declaracao.getTipoOperacaoImobiliaria() != null ? declaracao.getTipoOperacaoImobiliaria().getDescricao() : "-")
                .dataLavraturaRegistroAverbacao(declaracao.getDataLavraturaRegistroAverbacao())
                .dataNegocioJuridico(declaracao.getDataNegocioJuridico())
                .valorOperacaoImobiliaria(declaracao.getValorOperacaoImobiliaria())
                .valorBaseCalculoItbiItcmd(declaracao.getValorBaseCalculoItbiItcmd())
                .formaPagamento(declaracao.getFormaPagamento() != null ? declaracao.getFormaPagamento().getDescricao() : "-")
                .destinacao(declaracao.getDestinacao() != null ? declaracao.getDestinacao().getDescricao() : "-")
                .tipoLogradouro(declaracao.getTipoLogradouro())
                .nomeLogradouro(declaracao.getNomeLogradouro())
                .numeroImovel(declaracao.getNumeroImovel())
                .complementoNumeroImovel(declaracao.getComplementoNumeroImovel())
                .complementoEndereco(declaracao.getComplementoEndereco())
                .bairro(declaracao.getBairro())
                .cep(declaracao.getCep())
                .cib(declaracao.getCib())
                .localizacao(declaracao.getLocalizacao())
                .areaImovel(declaracao.getAreaImovel())
                .areaConstruida(declaracao.getAreaConstruida())
                .adquirentes(
                        declaracao.getAdquirentes().stream()
                                .map(IntegracaoCartorioParticipanteViewDTO::from)
                                .collect(Collectors.toList())
                )
                .alienantes(
                        declaracao.getAlienantes().stream()
                                .map(IntegracaoCartorioParticipanteViewDTO::from)
                                .collect(Collectors.toList())
                )
                .municipios(
                        declaracao.getMunicipiosUF().stream()
                                .map(m -> new MunicipioImovelDTO(m.getId(), m.getCodigoIbge()))
                                .collect(Collectors.toList())
                )
                .build();
    }

    /**
     * Immutable pair of municipality id and IBGE code; as a record it gets accessors, equals and
     * hashCode from its two components.
     */
    public record MunicipioImovelDTO(Long id, String codigoIbge) {}

}
