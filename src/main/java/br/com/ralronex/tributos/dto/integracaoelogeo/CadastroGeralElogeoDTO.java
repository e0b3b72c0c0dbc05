/*
 * Builds a flat snapshot of a property registration for the Elogeo integration, ready to be
 * serialised. Both static factories copy the entity's scalar fields, turn its three flags into
 * strings, and map the person, address parts and owners to their own DTOs. They then fill the
 * valuation fields from the assessment with the highest sequence. The two factories differ only in
 * how the nested imobiliario part is built: from land bulletins or from a list of RespostaDTO
 * answers.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioAvaliacao;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString that the factories and the
 * JSON layer rely on.
 */
@Data
public class CadastroGeralElogeoDTO {

    private Long id;
    private Long codigo;
    private TipoCadastro tipo;
    private String numero;
    private String complemento;
    private Long cep;
    private LocalDate dataInclusao;
    private LocalDate dataAlteracao;
    /**
     * Written and read as a text timestamp to whole seconds, with no fraction or zone, instead of
     * Jackson's default form.
     */
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaInclusao;
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaAlteracao;
    /**
     * Filled from the entity's boolean through BooleanToStringUtils, so the text holds whatever
     * form that helper produces.
     */
    private String exclusaoLogica;
    private String englobado;
    private String correspondenciaLocal;
    private PessoaElogeoDTO pessoa;
    private LogradouroElogeoDTO logradouro;
    private BairroElogeoDTO bairro;
    private CidadeElogeoDTO cidade;
    private CadastroImobiliarioElogeoDTO imobiliario;
    private List<ProprietarioElogeoDTO> proprietarios;
    
    /**
     * These three stay null when the entity has no assessment with a non-null sequence.
     */
    private BigDecimal valorVenalTerritorial;
    private BigDecimal valorVenalPredial;
    /**
     * Derived, not copied: the territorial value plus the building value of the chosen assessment.
     */
    private BigDecimal valorVenalImovel;

    /**
     * Expects non-null owner and assessment collections, since both are streamed without a guard.
     * The person is handed to PessoaElogeoDTO.from as it is, with no null check here.
     */
    public static CadastroGeralElogeoDTO from(final CadastroImobiliario cadastroImobiliarioEntity, final List<BoletimImobiliarioTerreno> boletimTerreno) {
    	final CadastroGeralElogeoDTO cadastroGeralElogeoDTO = new CadastroGeralElogeoDTO();
        cadastroGeralElogeoDTO.setId(cadastroImobiliarioEntity.getId());
        cadastroGeralElogeoDTO.setCodigo(cadastroImobiliarioEntity.getCadastroGeral());
        cadastroGeralElogeoDTO.setTipo(cadastroImobiliarioEntity.getTipoCadastro());
        cadastroGeralElogeoDTO.setNumero(cadastroImobiliarioEntity.getNumero());
        cadastroGeralElogeoDTO.setComplemento(cadastroImobiliarioEntity.getComplemento());
        cadastroGeralElogeoDTO.setCep(cadastroImobiliarioEntity.getCep());
        cadastroGeralElogeoDTO.setDataInclusao(cadastroImobiliarioEntity.getDataInclusao());
        cadastroGeralElogeoDTO.setDataAlteracao(cadastroImobiliarioEntity.getDataAlteracao());
        cadastroGeralElogeoDTO.setHoraInclusao(cadastroImobiliarioEntity.getHoraInclusao());
        cadastroGeralElogeoDTO.setHoraAlteracao(cadastroImobiliarioEntity.getHoraAlteracao());
        cadastroGeralElogeoDTO.setExclusaoLogica(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getExclusaoLogica()));
        cadastroGeralElogeoDTO.setEnglobado(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getEnglobado()));
        cadastroGeralElogeoDTO.setCorrespondenciaLocal(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getCorrespondenciaLocal()));
        cadastroGeralElogeoDTO.setPessoa(PessoaElogeoDTO.from(cadastroImobiliarioEntity.getPessoa()));
        // A null street, neighbourhood or city leaves that field null instead of calling the
        // nested factory. The lambdas ignore their argument and read the getter again.
        cadastroGeralElogeoDTO.setLogradouro(Optional.ofNullable(cadastroImobiliarioEntity.getLogradouro()).map((logradouro) -> LogradouroElogeoDTO.from(cadastroImobiliarioEntity.getLogradouro())).orElse(null));
        cadastroGeralElogeoDTO.setBairro(Optional.ofNullable(cadastroImobiliarioEntity.getBairro()).map((bairro) -> BairroElogeoDTO.from(cadastroImobiliarioEntity.getBairro())).orElse(null));
        cadastroGeralElogeoDTO.setCidade(Optional.ofNullable(cadastroImobiliarioEntity.getCidade()).map((cidade) -> CidadeElogeoDTO.from(cadastroImobiliarioEntity.getCidade())).orElse(null));
        cadastroGeralElogeoDTO.setImobiliario(CadastroImobiliarioElogeoDTO.from(cadastroImobiliarioEntity, boletimTerreno));
        // Builds a new list in the order in which the entity's owner collection iterates.
        cadastroGeralElogeoDTO.setProprietarios(cadastroImobiliarioEntity.getProprietarios().stream().map(ProprietarioElogeoDTO::from).collect(Collectors.toList()));
        // Assessments with a null sequence are dropped first, because comparingLong unboxes the
        // key and would fail on null. For sequences 1, null and 3, the one with 3 is chosen. With
        // no valid assessment nothing is set.
        cadastroImobiliarioEntity.getAvaliacoes().stream().filter((avaliacao) -> Objects.nonNull(avaliacao.getSequencia())).max(Comparator.comparingLong(CadastroImobiliarioAvaliacao::getSequencia)).ifPresent((avaliacao) -> { 
        	cadastroGeralElogeoDTO.setValorVenalTerritorial(avaliacao.getValorVenalTerritorial());
        	cadastroGeralElogeoDTO.setValorVenalPredial(avaliacao.getValorVenalPredial());
        	// Both values of the chosen assessment must be non-null for add. For example, 100000
        	// territorial plus 250000 building gives 350000.
        	cadastroGeralElogeoDTO.setValorVenalImovel(avaliacao.getValorVenalTerritorial().add(avaliacao.getValorVenalPredial()));
        });

        return cadastroGeralElogeoDTO;
    }
    
 /**
  * Same mapping as from, except that the imobiliario part is built from RespostaDTO answers. The
  * address parts use method references, so each getter is read only once.
  */
 public static CadastroGeralElogeoDTO oxyFrom(final CadastroImobiliario cadastroImobiliarioEntity, final List<RespostaDTO> boletimTerreno) {
    	final CadastroGeralElogeoDTO cadastroGeralElogeoDTO = new CadastroGeralElogeoDTO();
        cadastroGeralElogeoDTO.setId(cadastroImobiliarioEntity.getId());
        cadastroGeralElogeoDTO.setCodigo(cadastroImobiliarioEntity.getCadastroGeral());
        cadastroGeralElogeoDTO.setTipo(cadastroImobiliarioEntity.getTipoCadastro());
        cadastroGeralElogeoDTO.setNumero(cadastroImobiliarioEntity.getNumero());
        cadastroGeralElogeoDTO.setComplemento(cadastroImobiliarioEntity.getComplemento());
        cadastroGeralElogeoDTO.setCep(cadastroImobiliarioEntity.getCep());
        cadastroGeralElogeoDTO.setDataInclusao(cadastroImobiliarioEntity.getDataInclusao());
        cadastroGeralElogeoDTO.setDataAlteracao(cadastroImobiliarioEntity.getDataAlteracao());
        cadastroGeralElogeoDTO.setHoraInclusao(cadastroImobiliarioEntity.getHoraInclusao());
        cadastroGeralElogeoDTO.setHoraAlteracao(cadastroImobiliarioEntity.getHoraAlteracao());
        cadastroGeralElogeoDTO.setExclusaoLogica(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getExclusaoLogica()));
        cadastroGeralElogeoDTO.setEnglobado(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getEnglobado()));
        cadastroGeralElogeoDTO.setCorrespondenciaLocal(BooleanToStringUtils.getBooleanAsString(cadastroImobiliarioEntity.getCorrespondenciaLocal()));
        cadastroGeralElogeoDTO.setPessoa(PessoaElogeoDTO.from(cadastroImobiliarioEntity.getPessoa()));
        cadastroGeralElogeoDTO.setLogradouro(Optional.ofNullable(cadastroImobiliarioEntity.getLogradouro()).map(LogradouroElogeoDTO::from).orElse(null));
        cadastroGeralElogeoDTO.setBairro(Optional.ofNullable(cadastroImobiliarioEntity.getBairro()).map(BairroElogeoDTO::from).orElse(null));
        cadastroGeralElogeoDTO.setCidade(Optional.ofNullable(cadastroImobiliarioEntity.getCidade()).map(CidadeElogeoDTO::from).orElse(null));
        // The only step whose source differs from from: the answers list goes to
        // CadastroImobiliarioElogeoDTO.oxyFrom.
        cadastroGeralElogeoDTO.setImobiliario(CadastroImobiliarioElogeoDTO.oxyFrom(cadastroImobiliarioEntity, boletimTerreno));
        cadastroGeralElogeoDTO.setProprietarios(cadastroImobiliarioEntity.getProprietarios().stream().map(ProprietarioElogeoDTO::from).collect(Collectors.toList()));
        // Uses the same rule as from: the highest non-null sequence wins, and its two values are
        // summed into the total.
        cadastroImobiliarioEntity.getAvaliacoes().stream().filter((avaliacao) -> Objects.nonNull(avaliacao.getSequencia())).max(Comparator.comparingLong(CadastroImobiliarioAvaliacao::getSequencia)).ifPresent((avaliacao) -> { 
        	cadastroGeralElogeoDTO.setValorVenalTerritorial(avaliacao.getValorVenalTerritorial());
        	cadastroGeralElogeoDTO.setValorVenalPredial(avaliacao.getValorVenalPredial());
        	cadastroGeralElogeoDTO.setValorVenalImovel(avaliacao.getValorVenalTerritorial().add(avaliacao.getValorVenalPredial()));
        });

        return cadastroGeralElogeoDTO;
    }
}
