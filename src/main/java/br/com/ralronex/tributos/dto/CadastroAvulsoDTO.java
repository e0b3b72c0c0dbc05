/*
 * Converts a cadastro avulso between the CadastroGeral entity and the shape the screen edits. from
 * copies the entity's scalar fields and maps its related collections to child DTOs,
 * fromComRespostaAgrupada adds the grouped dynamic answers, and toEntity goes the other way,
 * building a fresh AVULSO entity whose observations and Sanepar registrations are bound to it. The
 * principal owner travels as a Pessoa, apart from responsaveis, which holds only the non-principal
 * owners.
 */
package br.com.ralronex.tributos.dto;

import static br.com.ralronex.tributos.domain.TipoCadastro.AVULSO;
import static java.util.Optional.ofNullable;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ObservacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ProprietarioDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cadastro avulso (a CadastroGeral of type AVULSO) as the screen edits it: the principal taxpayer, the other
 * responsible people, the address and the flags, observations, Sanepar registrations and dynamic answers.
 */
@Data
@NoArgsConstructor
public class CadastroAvulsoDTO {

    private Long id;

    /**
     * The cadastro's number (CadastroGeral.cadastroGeral); may be null when numbering is sequential.
     */
    private Long codigo;

    private Long cadastroGeralAnterior;

    /**
     * The principal owner; it becomes the entity's pessoa and its principal Proprietario.
     */
    private Pessoa proprietarioPrincipal;

    /**
     * The non-principal owners.
     */
    private List<ProprietarioDTO> responsaveis = new ArrayList<>();

    private LogradouroDTO logradouro;

    private String numero;

    private String complemento;

    private BairroDTO bairro;

    private CidadeDTO cidade;

    private Long cep;

    private String usuario;

    /**
     * dataInclusao, dataAlteracao and exclusaoLogica are filled by from but toEntity does not copy
     * them back.
     */
    private LocalDate dataInclusao;

    private LocalDate dataAlteracao;

    /**
     * The FALSE defaults keep the flags non-null when JSON omits them; from overwrites them with
     * the entity's values, nulls included.
     */
    private Boolean exclusaoLogica = Boolean.FALSE;

    private Boolean visivelNfse = Boolean.FALSE;

    private Boolean orgaoPublico = Boolean.FALSE;

    private Boolean descontoCondicionado = Boolean.FALSE;

    private Boolean substituicaoTributariaCadastroGeral = Boolean.FALSE;

    private List<ObservacaoDTO> observacoes = new ArrayList<>();

    private List<SaneparMatriculaDTO> convenioSaneparMatriculas = new ArrayList<>();

    private List<GrupoRespostasDTO> respostasAvulso = new ArrayList<>();

    /**
     * Builds the DTO without the grouped answers; use fromComRespostaAgrupada when they are needed.
     */
    public static CadastroAvulsoDTO from(CadastroGeral cadastroGeral) {
        CadastroAvulsoDTO dto = new CadastroAvulsoDTO();
        dto.setId(cadastroGeral.getId());
        dto.setCodigo(cadastroGeral.getCadastroGeral());
        dto.setCadastroGeralAnterior(cadastroGeral.getCadastroGeralAnterior());
        dto.setProprietarioPrincipal(cadastroGeral.getPessoa());
        // When the entity has a principal Proprietario, its pessoa replaces the one taken from
        // getPessoa just before; otherwise the entity's own pessoa stays.
        cadastroGeral.getProprietarioPrincipal().ifPresent(principal -> dto.setProprietarioPrincipal(principal.getPessoa()));
        // Owners whose principal flag is not TRUE, null included, go to responsaveis, so the
        // principal owner does not appear twice.
        dto.setResponsaveis(cadastroGeral.getProprietarios().stream()
                .filter(proprietario -> !Boolean.TRUE.equals(proprietario.getPrincipal()))
                .map(ProprietarioDTO::from)
                .collect(Collectors.toList()));
        // Address parts are mapped only when present, so a missing logradouro, bairro or cidade
        // leaves the DTO field null instead of passing null to from.
        ofNullable(cadastroGeral.getLogradouro()).ifPresent(logradouro -> dto.setLogradouro(LogradouroDTO.from(logradouro)));
        ofNullable(cadastroGeral.getBairro()).ifPresent(bairro -> dto.setBairro(BairroDTO.from(bairro)));
        ofNullable(cadastroGeral.getCidade()).ifPresent(cidade -> dto.setCidade(CidadeDTO.from(cidade)));
        dto.setNumero(cadastroGeral.getNumero());
        dto.setComplemento(cadastroGeral.getComplemento());
        dto.setCep(cadastroGeral.getCep());
        dto.setUsuario(cadastroGeral.getUsuario());
        dto.setDataInclusao(cadastroGeral.getDataInclusao());
        dto.setDataAlteracao(cadastroGeral.getDataAlteracao());
        dto.setExclusaoLogica(cadastroGeral.getExclusaoLogica());
        dto.setVisivelNfse(cadastroGeral.getVisivelNfse());
        dto.setOrgaoPublico(cadastroGeral.getOrgaoPublico());
        dto.setDescontoCondicionado(cadastroGeral.getDescontoCondicionado());
        dto.setSubstituicaoTributariaCadastroGeral(cadastroGeral.getSubstituicaoTributariaCadastroGeral());
        // Observations are appended to the initialized list while Sanepar registrations replace
        // it; either way both hold exactly the mapped entity items.
        dto.getObservacoes().addAll(cadastroGeral.getObservacoes().stream().map(ObservacaoDTO::from).collect(Collectors.toList()));
        dto.setConvenioSaneparMatriculas(cadastroGeral.getSaneparMatriculas().stream().map(SaneparMatriculaDTO::from).collect(Collectors.toList()));
        return dto;
    }

    /**
     * Same as from(), plus the entity's dynamic answers grouped by field group.
     */
    public static CadastroAvulsoDTO fromComRespostaAgrupada(CadastroGeral cadastroGeral) {
        CadastroAvulsoDTO dto = from(cadastroGeral);
        dto.setRespostasAvulso(GrupoRespostasDTO.agruparRespostasPorGrupoCampo(cadastroGeral.getRespostasAvulso()));
        return dto;
    }

    /**
     * Builds a new AVULSO entity. The principal owner is not added here (the service adds it with the principal
     * vínculo); the responsáveis, observations, Sanepar registrations and filled answers are.
     */
    public CadastroGeral toEntity() {
        CadastroGeral cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(getId());
        // The type is set to AVULSO whatever entity this DTO came from.
        cadastroGeral.setTipoCadastro(AVULSO);
        cadastroGeral.setCadastroGeral(getCodigo());
        cadastroGeral.setCadastroGeralAnterior(getCadastroGeralAnterior());
        // The principal Pessoa goes on the entity's pessoa, which from reads back as the fallback
        // when there is no principal Proprietario.
        cadastroGeral.setPessoa(getProprietarioPrincipal());
        ofNullable(getLogradouro()).ifPresent(logradouro -> cadastroGeral.setLogradouro(logradouro.toEntity()));
        ofNullable(getBairro()).ifPresent(bairro -> cadastroGeral.setBairro(bairro.toEntity()));
        ofNullable(getCidade()).ifPresent(cidade -> cadastroGeral.setCidade(cidade.toEntity()));
        cadastroGeral.setNumero(getNumero());
        cadastroGeral.setComplemento(getComplemento());
        cadastroGeral.setCep(getCep());
        cadastroGeral.setUsuario(getUsuario());
        // Each flag is copied only when non-null, so a null from the client leaves the new
        // entity's own value untouched instead of writing null.
        ofNullable(getVisivelNfse()).ifPresent(cadastroGeral::setVisivelNfse);
        ofNullable(getOrgaoPublico()).ifPresent(cadastroGeral::setOrgaoPublico);
        ofNullable(getDescontoCondicionado()).ifPresent(cadastroGeral::setDescontoCondicionado);
        ofNullable(getSubstituicaoTributariaCadastroGeral()).ifPresent(cadastroGeral::setSubstituicaoTributariaCadastroGeral);
        // ProprietarioDTO.toEntity receives no reference to the new entity, unlike observations
        // and Sanepar registrations below, which get cadastroGeral as their owner.
        List<Proprietario> outros = getResponsaveis().stream().map(ProprietarioDTO::toEntity).collect(Collectors.toList());
        cadastroGeral.getProprietarios().addAll(outros);
        cadastroGeral.getObservacoes().addAll(getObservacoes().stream()
                .map(observacao -> observacao.toEntity(cadastroGeral))
                .collect(Collectors.toList()));
        cadastroGeral.getSaneparMatriculas().addAll(getConvenioSaneparMatriculas().stream()
                .map(saneparMatricula -> saneparMatricula.toEntity(cadastroGeral))
                .collect(Collectors.toList()));
        // Only each group's getRespostasPreenchidas answers are stored, each copied into a new
        // RespostaAvulso added to the entity's list; other answers of the group are dropped.
        getRespostasAvulso().forEach(grupo -> grupo.getRespostasPreenchidas()
                .forEach(resposta -> cadastroGeral.getRespostasAvulso().add(resposta.copyTo(new RespostaAvulso()))));
        return cadastroGeral;
    }

}
