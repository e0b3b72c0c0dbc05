/*
 * Maps a business (mobiliário) tax register record between the CadastroMobiliario entity and a
 * mutable object that Jackson can bind. from() reads an entity field by field: it turns nested
 * entities into their own DTOs, sorts the child lists and flattens vehicle links to plain
 * vehicles. fromComRespostaAgrupada() runs from() and then adds the dynamic-form answers grouped
 * by field group. toEntity() goes the other way. It builds a new entity, rebuilds linked registers
 * as stubs that hold only identity fields, and points child records such as observations, Sanepar
 * enrolments and publicity items at the new parent.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CategoriaMobiliario;
import br.com.ralronex.tributos.domain.ClassificacaoMobiliario;
import br.com.ralronex.tributos.domain.NaturezaJuridica;
import br.com.ralronex.tributos.domain.PessoaMobiliario;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.domain.Veiculo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioAtividade;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCbo;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioHorarioEspecial;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioVeiculo;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LoteamentoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ObservacaoDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;
import br.com.ralronex.tributos.enums.PorteEmpresa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, and
 * FieldDefaults makes them all private. Unknown JSON properties are ignored instead of failing
 * deserialization, and that includes numeroLaudo, which has only a getter.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class CadastroMobiliarioDTO {

    Long id;
    /**
     * Defaults to MOBILIARIO, and from() never overwrites it on the top-level DTO. toEntity()
     * ignores this field and always writes MOBILIARIO.
     */
    TipoCadastro tipoCadastro = TipoCadastro.MOBILIARIO;
    Long cadastroGeral;
    String numeroRegistro;
    /**
     * The NotNull constraints below only take effect when Bean Validation runs on this object.
     * toEntity() itself skips a null pessoa, cidade, logradouro or bairro without error.
     */
    @NotNull(message = "É necessário informar uma empresa.")
    br.com.ralronex.tributos.dto.cadastroimobiliario.PessoaDTO pessoa;
    String atividadePrincipal;
    /**
     * Both linked-register DTOs carry only id, tipoCadastro and cadastroGeral, in from() and in
     * toEntity().
     */
    CadastroImobiliarioDTO cadastroImobiliario;
    CadastroRuralDTO cadastroRural;
    @NotNull(message = "Cidade é obrigatória.")
    CidadeDTO cidade;
    @NotNull(message = "Logradouro é obrigatório.")
    LogradouroDTO logradouro;
    String numero;
    Long cep;
    /**
     * Filled by from() from the loteamento of the linked imobiliário register, and only when that
     * register exists.
     */
    LoteamentoDTO loteamento;
    @NotNull(message = "Bairro é obrigatório.")
    BairroDTO bairro;
    String complemento;
    String telefone;
    /**
     * from() fills this id and the description below from the entity's current situation object.
     */
    Long situacaoMobiliario;
    String situacaoMobiliarioDescricao;
    LocalDate dataInclusao;
    LocalDate dataAlteracao;
    String usuario;
    Long exercicioAlvara;
    Long numeroAlvara;
    Long exercicioLaudo;
    /**
     * Together with exercicioLaudo this forms the "laudo/exercicio" text returned by
     * getNumeroLaudo().
     */
    Long laudo;
    LocalDate dataAlvara;
    LocalDate dataValidadeAlvara;
    LocalDate dataAbertura;
    Long exercicioProcessoAbertura;
    Long idProcessoAbertura;
    @NotNull(message = "Tipo Pessoa é obrigatório.")
    PessoaMobiliario pessoaMobiliario;
    /**
     * Reuses this DTO type, but from() fills only id, tipoCadastro, cadastroGeral and pessoa.
     */
    CadastroMobiliarioDTO cmcResponsavel;
    String observacaoAlvara;
    NaturezaJuridica naturezaJuridica;
    PorteEmpresa porteEmpresa;
    ClassificacaoMobiliario classificacaoMobiliario;
    CategoriaMobiliario categoriaMobiliario;
    /**
     * The flags start as FALSE. from() overwrites a flag only when the entity value is non-null,
     * so a null flag on the entity ends up FALSE here. toEntity() copies them without a check, so
     * an explicit JSON null reaches the entity as null.
     */
    Boolean microEmpresa = Boolean.FALSE;
    Boolean dispensaNotaFiscal = Boolean.FALSE;
    Boolean substituicaoTributaria = Boolean.FALSE;
    Boolean descontoCondicionado = Boolean.FALSE;
    Boolean visivelNfse = Boolean.FALSE;
    Boolean utilizaCupomFiscal = Boolean.FALSE;

    LocalDate dataAuditoriaInicio;
    LocalDate dataAuditoriaFim;
    LocalDate dataHomologacao;
    BigDecimal areaUtilizada;
    BigDecimal areaConstruida;

    BigDecimal areaBombeiro;
    BigDecimal areaPublicidade1;
    BigDecimal areaPublicidade2;
    BigDecimal areaPatio;

    Long qtdeFuncionario;

    /**
     * The lists start empty so that from() can append to them. toEntity() calls addAll or stream
     * on each one, so a list set to null, for example by an explicit JSON null, throws
     * NullPointerException there.
     */
    List<CadastroMobiliarioAtividade> cadastroMobiliarioAtividades = new ArrayList<>();
    List<CadastroMobiliarioHorarioEspecial> cadastroMobiliarioHorariosEspeciais = new ArrayList<>();
    List<ObservacaoDTO> observacoes = new ArrayList<>();
    List<CadastroMobiliarioCnae> cadastroMobiliarioCnaes = new ArrayList<>();
    /**
     * Holds the Veiculo objects themselves, not the link entities. from() unwraps them and
     * toEntity() wraps each one again.
     */
    List<Veiculo> veiculos = new ArrayList<>();
    List<RegimeFiscalPeriodoDTO> regimeFiscalPeriodo = new ArrayList<>();
    /**
     * from() leaves this empty and only fromComRespostaAgrupada() fills it. toEntity() reads the
     * filled answers out of every group.
     */
    List<GrupoRespostasDTO> respostasMobiliario = new ArrayList<>();

    /**
     * toEntity() writes the correspondence address fields to the entity only when
     * tipoEnderecoCorrespondencia is OUTROS.
     */
    String cepCorrespondencia;
    String enderecoCorrespondencia;
    String numeroCorrespondencia;
    String complementoCorrespondencia;
    String bairroCorrespondencia;
    String cidadeUfCorrespondencia;
    String ufCorrespondencia;
    TipoEnderecoCorrespondencia tipoEnderecoCorrespondencia;

    List<SaneparMatriculaDTO> convenioSaneparMatriculas = new ArrayList<>();
    List<CadastroMobiliarioCbo> cadastroMobiliarioCbos = new ArrayList<>();

    BigDecimal valorIssEstimado;

    String protocolo;

    Boolean permiteTomadorNaoIdentificado;

    List<Proprietario> proprietarios = new ArrayList<>();
    List<CadastroMobiliarioProfissionalDTO> profissionais = new ArrayList<>();

    Long cadastroGeralAnterior;

    /**
     * Hibernate Validator allows at most 20 characters here, and a null value passes.
     */
    @Length(max = 20)
    String processoSeiAbertura;
    LocalDate dataProcessoSeiAbertura;
    LocalDate dataValidadeBombeiro;

    /**
     * Has no initializer, unlike the other lists, so it stays null until set. toEntity() guards
     * against that null.
     */
    List<MobiliarioPublicidade> publicidades;

    String tipoCadastroSelecionado;
    Long exercicioSolicitacaoAlvara;
    Long numeroSolicitacaoAlvara;
    String protocoloRedeSim;

    /**
     * Returns null unless both parts are set. For example, laudo 15 with exercicioLaudo 7 gives
     * "15/7", with the laudo number first. Because it is a public getter, Jackson also writes it
     * as a numeroLaudo property.
     */
    public String getNumeroLaudo() {
        if (Objects.nonNull(exercicioLaudo) && Objects.nonNull(laudo)) {
            return String.format("%d/%d", laudo, exercicioLaudo);
        }
        return null;
    }

    /**
     * Most scalars go through Optional.ofNullable(...).ifPresent, so a null entity value leaves
     * the DTO's default in place rather than overwriting it. The correspondence fields and some
     * lists are instead assigned directly.
     */
    public static CadastroMobiliarioDTO from(CadastroMobiliario cadastro) {
        CadastroMobiliarioDTO dto = new CadastroMobiliarioDTO();
        dto.setId(cadastro.getId());
        Optional.ofNullable(cadastro.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
        Optional.ofNullable(cadastro.getPessoa()).ifPresent(pessoa -> dto.setPessoa(br.com.ralronex.tributos.dto.cadastroimobiliario.PessoaDTO.from(pessoa)));
        Optional.ofNullable(cadastro.getNumeroRegistro()).ifPresent(dto::setNumeroRegistro);
        Optional.ofNullable(cadastro.getAtividadePrincipal()).ifPresent(dto::setAtividadePrincipal);
        // Builds a reference-only DTO for the linked imobiliário register rather than converting
        // it fully, so only its identity fields cross over.
        if (Objects.nonNull(cadastro.getCadastroImobiliario())) {
            CadastroImobiliarioDTO cadastroImobiliarioDTO = new CadastroImobiliarioDTO();
            cadastroImobiliarioDTO.setId(cadastro.getCadastroImobiliario().getId());
            cadastroImobiliarioDTO.setTipoCadastro(cadastro.getCadastroImobiliario().getTipoCadastro());
            cadastroImobiliarioDTO.setCadastroGeral(cadastro.getCadastroImobiliario().getCadastroGeral());
            dto.setCadastroImobiliario(cadastroImobiliarioDTO);
            // The loteamento comes from the linked imobiliário register, not from the business
            // register itself.
            Optional.ofNullable(cadastro.getCadastroImobiliario().getLoteamento())
                .ifPresent(loteamento -> dto.setLoteamento(LoteamentoDTO.from(loteamento)));
        }
        if (Objects.nonNull(cadastro.getCadastroRural())) {
            CadastroRuralDTO cadastroRuralDTO = new CadastroRuralDTO();
            cadastroRuralDTO.setId(cadastro.getCadastroRural().getId());
            cadastroRuralDTO.setTipoCadastro(cadastro.getCadastroRural().getTipoCadastro());
            cadastroRuralDTO.setCadastroGeral(cadastro.getCadastroRural().getCadastroGeral());
            dto.setCadastroRural(cadastroRuralDTO);
        }
        Optional.ofNullable(cadastro.getCidade()).ifPresent(cidade -> dto.setCidade(CidadeDTO.from(cidade)));
        Optional.ofNullable(cadastro.getLogradouro()).ifPresent(logradouro -> dto.setLogradouro(LogradouroDTO.from(logradouro)));
        Optional.ofNullable(cadastro.getNumero()).ifPresent(dto::setNumero);
        Optional.ofNullable(cadastro.getCep()).ifPresent(dto::setCep);
        Optional.ofNullable(cadastro.getBairro()).ifPresent(bairro -> dto.setBairro(BairroDTO.from(bairro)));
        Optional.ofNullable(cadastro.getComplemento()).ifPresent(dto::setComplemento);
        Optional.ofNullable(cadastro.getTelefone()).ifPresent(dto::setTelefone);
        // Both id and description come from the same current-situation object, so they are set
        // together or not at all.
        Optional.ofNullable(cadastro.getSituacaoAtual()).ifPresent(situacao -> {
            dto.setSituacaoMobiliario(situacao.getId());
            dto.setSituacaoMobiliarioDescricao(situacao.getDescricao());
        });
        Optional.ofNullable(cadastro.getDataInclusao()).ifPresent(dto::setDataInclusao);
        Optional.ofNullable(cadastro.getDataAlteracao()).ifPresent(dto::setDataAlteracao);
        Optional.ofNullable(cadastro.getUsuario()).ifPresent(dto::setUsuario);
        Optional.ofNullable(cadastro.getExercicioAlvara()).ifPresent(dto::setExercicioAlvara);
        Optional.ofNullable(cadastro.getNumeroAlvara()).ifPresent(dto::setNumeroAlvara);
        Optional.ofNullable(cadastro.getDataAlvara()).ifPresent(dto::setDataAlvara);
        Optional.ofNullable(cadastro.getDataValidadeAlvara()).ifPresent(dto::setDataValidadeAlvara);
        Optional.ofNullable(cadastro.getDataAbertura()).ifPresent(dto::setDataAbertura);
        Optional.ofNullable(cadastro.getExercicioProcessoAbertura()).ifPresent(dto::setExercicioProcessoAbertura);
        Optional.ofNullable(cadastro.getIdProcessoAbertura()).ifPresent(dto::setIdProcessoAbertura);
        Optional.ofNullable(cadastro.getPessoaMobiliario()).ifPresent(dto::setPessoaMobiliario);
        // Copies only identity fields and the company onto a fresh DTO, so a chain of responsible
        // registers is not walked any further.
        Optional.ofNullable(cadastro.getCmcResponsavel()).ifPresent(responsavel -> {
            CadastroMobiliarioDTO responsavelDTO = new CadastroMobiliarioDTO();
            responsavelDTO.setId(responsavel.getId());
            responsavelDTO.setTipoCadastro(responsavel.getTipoCadastro());
            responsavelDTO.setCadastroGeral(responsavel.getCadastroGeral());
            Optional.ofNullable(responsavel.getPessoa())
                .ifPresent(pessoa -> responsavelDTO.setPessoa(br.com.ralronex.tributos.dto.cadastroimobiliario.PessoaDTO.from(pessoa)));
            dto.setCmcResponsavel(responsavelDTO);
        });
        Optional.ofNullable(cadastro.getObservacaoAlvara()).ifPresent(dto::setObservacaoAlvara);
        Optional.ofNullable(cadastro.getNaturezaJuridica()).ifPresent(dto::setNaturezaJuridica);
        Optional.ofNullable(cadastro.getPorteEmpresa()).ifPresent(dto::setPorteEmpresa);
        Optional.ofNullable(cadastro.getClassificacaoMobiliario()).ifPresent(dto::setClassificacaoMobiliario);
        Optional.ofNullable(cadastro.getCategoriaMobiliario()).ifPresent(dto::setCategoriaMobiliario);
        Optional.ofNullable(cadastro.getMicroEmpresa()).ifPresent(dto::setMicroEmpresa);
        Optional.ofNullable(cadastro.getDispensaNotaFiscal()).ifPresent(dto::setDispensaNotaFiscal);
        Optional.ofNullable(cadastro.getSubstituicaoTributaria()).ifPresent(dto::setSubstituicaoTributaria);
        Optional.ofNullable(cadastro.getDescontoCondicionado()).ifPresent(dto::setDescontoCondicionado);
        Optional.ofNullable(cadastro.getVisivelNfse()).ifPresent(dto::setVisivelNfse);
        Optional.ofNullable(cadastro.getUtilizaCupomFiscal()).ifPresent(dto::setUtilizaCupomFiscal);
        Optional.ofNullable(cadastro.getDataAuditoriaInicio()).ifPresent(dto::setDataAuditoriaInicio);
        Optional.ofNullable(cadastro.getDataAuditoriaFim()).ifPresent(dto::setDataAuditoriaFim);
        Optional.ofNullable(cadastro.getDataHomologacao()).ifPresent(dto::setDataHomologacao);
        Optional.ofNullable(cadastro.getAreaUtilizada()).ifPresent(dto::setAreaUtilizada);
        Optional.ofNullable(cadastro.getAreaConstruida()).ifPresent(dto::setAreaConstruida);
        Optional.ofNullable(cadastro.getAreaBombeiro()).ifPresent(dto::setAreaBombeiro);
        Optional.ofNullable(cadastro.getAreaPublicidade1()).ifPresent(dto::setAreaPublicidade1);
        Optional.ofNullable(cadastro.getAreaPublicidade2()).ifPresent(dto::setAreaPublicidade2);
        Optional.ofNullable(cadastro.getAreaPatio()).ifPresent(dto::setAreaPatio);
        Optional.ofNullable(cadastro.getQtdeFuncionario()).ifPresent(dto::setQtdeFuncionario);
        Optional.ofNullable(cadastro.getValorIssEstimado()).ifPresent(dto::setValorIssEstimado);
        Optional.ofNullable(cadastro.getProtocolo()).ifPresent(dto::setProtocolo);
        Optional.ofNullable(cadastro.getPermiteTomadorNaoIdentificado()).ifPresent(dto::setPermiteTomadorNaoIdentificado);

        // The list from the entity's getter is sorted before it is copied. Every entry needs a
        // non-null atividade with a non-null id, or Comparator.comparing throws
        // NullPointerException.
        cadastro.getCadastroMobiliarioAtividades()
            .sort(Comparator.comparing(mobiliarioAtividade -> mobiliarioAtividade.getAtividade().getId()));
        dto.getCadastroMobiliarioAtividades().addAll(cadastro.getCadastroMobiliarioAtividades());

        // The same rule applies here: each entry needs a horarioEspecial with a non-null id.
        cadastro.getCadastroMobiliarioHorariosEspeciais()
            .sort(Comparator.comparing(mobiliarioHorarioEspecial -> mobiliarioHorarioEspecial.getHorarioEspecial().getId()));
        dto.getCadastroMobiliarioHorariosEspeciais().addAll(cadastro.getCadastroMobiliarioHorariosEspeciais());

        // Observations are converted one by one into ObservacaoDTO and keep the entity's order,
        // with no sorting.
        dto.getObservacoes().addAll(cadastro.getObservacoes().stream()
            .map(ObservacaoDTO::from).collect(Collectors.toList()));

        // Orders by the CNAE code, not by id, so entries appear in code order. Each entry needs a
        // cnae with a non-null codigo.
        cadastro.getCadastroMobiliarioCnaes()
            .sort(Comparator.comparing(mobiliarioCnae -> mobiliarioCnae.getCnae().getCodigo()));
        dto.getCadastroMobiliarioCnaes().addAll(cadastro.getCadastroMobiliarioCnaes());

        // Sorts the link records by vehicle id and then keeps only the Veiculo from each one, so
        // the DTO list holds vehicles in ascending id order.
        cadastro.getCadastroMobiliarioVeiculos()
            .sort(Comparator.comparing(mobiliarioVeiculo -> mobiliarioVeiculo.getVeiculo().getId()));
        cadastro.getCadastroMobiliarioVeiculos().forEach(cadastroMob -> dto.getVeiculos().add(cadastroMob.getVeiculo()));

        // Reversed, so the period with the highest id comes first. For ids 3, 9 and 5 the order
        // becomes 9, 5, 3.
        cadastro.getRegimeFiscalPeriodo().sort(Comparator.comparing(RegimeFiscalPeriodo::getId).reversed());
        dto.getRegimeFiscalPeriodo().addAll(cadastro.getRegimeFiscalPeriodo()
         .stream()
            .map(RegimeFiscalPeriodoDTO::from)
            .collect(Collectors.toList())
        );

        // These are assigned directly, so nulls from the entity pass through.
        // complementoCorrespondencia uses the Optional form, but its default is null as well, so
        // the result is the same.
        dto.setCepCorrespondencia(cadastro.getCepCorrespondencia());
        dto.setEnderecoCorrespondencia(cadastro.getEnderecoCorrespondencia());
        dto.setNumeroCorrespondencia(cadastro.getNumeroCorrespondencia());
        Optional.ofNullable(cadastro.getComplementoCorrespondencia())
            .ifPresent(dto::setComplementoCorrespondencia);
        dto.setBairroCorrespondencia(cadastro.getBairroCorrespondencia());
        dto.setCidadeUfCorrespondencia(cadastro.getCidadeUfCorrespondencia());
        dto.setUfCorrespondencia(cadastro.getUfCorrespondencia());
        dto.setTipoEnderecoCorrespondencia(cadastro.getTipoEnderecoCorrespondencia());

        // Replaces the DTO's initial empty list with a new list of converted Sanepar enrolments.
        dto.setConvenioSaneparMatriculas(cadastro.getSaneparMatriculas().stream()
            .map(SaneparMatriculaDTO::from)
            .collect(Collectors.toList()));

        // Both setters store whatever list the entity getter returns, in place of the initial
        // empty list.
        dto.setCadastroMobiliarioCbos(cadastro.getCadastroMobiliarioCbos());
        dto.setProprietarios(cadastro.getProprietarios());
        Optional.ofNullable(cadastro.getCadastroGeralAnterior())
            .ifPresent(dto::setCadastroGeralAnterior);

        Optional.ofNullable(cadastro.getProcessoSeiAbertura()).ifPresent(dto::setProcessoSeiAbertura);
        Optional.ofNullable(cadastro.getDataProcessoSeiAbertura()).ifPresent(dto::setDataProcessoSeiAbertura);
        Optional.ofNullable(cadastro.getDataValidadeBombeiro()).ifPresent(dto::setDataValidadeBombeiro);

        // Assigned directly, so publicidades is null here whenever the entity returns null.
        dto.setPublicidades(cadastro.getPublicidades());

        // Written without a null check, which is harmless because both fields start as null.
        dto.setExercicioLaudo(cadastro.getExercicioLaudo());
        dto.setLaudo(cadastro.getLaudo());
        return dto;
    }


    /**
     * Builds the full DTO through from() and then replaces the empty answers list with the
     * entity's answers grouped by field group.
     */
    public static CadastroMobiliarioDTO fromComRespostaAgrupada(CadastroMobiliario entity) {
        CadastroMobiliarioDTO dto = from(entity);
        List<GrupoRespostasDTO> respostasTerrenoAgrupadas =
            GrupoRespostasDTO.agruparRespostasPorGrupoCampo(entity.getRespostasMobiliarios());
        dto.setRespostasMobiliario(respostasTerrenoAgrupadas);
        return dto;
    }

    /**
     * Builds a new entity from this DTO. Linked registers become stubs that carry only their
     * identity, and child records that are converted here receive the new entity as their parent.
     */
    public CadastroMobiliario toEntity() {
        CadastroMobiliario cadastroMobiliario = new CadastroMobiliario();
        cadastroMobiliario.setId(id);
        // Hard-coded instead of read from the field, so a tipoCadastro sent by a client has no
        // effect.
        cadastroMobiliario.setTipoCadastro(TipoCadastro.MOBILIARIO);
        cadastroMobiliario.setCadastroGeral(cadastroGeral);
        Optional.ofNullable(pessoa).ifPresent(pessoaDTO -> cadastroMobiliario.setPessoa(pessoaDTO.toEntity()));
        cadastroMobiliario.setNumeroRegistro(getNumeroRegistro());
        cadastroMobiliario.setAtividadePrincipal(getAtividadePrincipal());
        // The local variable shadows the field, which is why the field is read through this. The
        // entity is a new stub holding only id, tipoCadastro and cadastroGeral.
        if (Objects.nonNull(cadastroImobiliario)) {
            CadastroImobiliario cadastroImobiliario = new CadastroImobiliario();
            cadastroImobiliario.setId(this.cadastroImobiliario.getId());
            cadastroImobiliario.setTipoCadastro(this.cadastroImobiliario.getTipoCadastro());
            cadastroImobiliario.setCadastroGeral(this.cadastroImobiliario.getCadastroGeral());
            cadastroMobiliario.setCadastroImobiliario(cadastroImobiliario);
        }
        // The same stub approach is used for the linked rural register.
        if (Objects.nonNull(cadastroRural)) {
            CadastroRural cadastroRural = new CadastroRural();
            cadastroRural.setId(this.cadastroRural.getId());
            cadastroRural.setTipoCadastro(this.cadastroRural.getTipoCadastro());
            cadastroRural.setCadastroGeral(this.cadastroRural.getCadastroGeral());
            cadastroMobiliario.setCadastroRural(cadastroRural);
        }
        Optional.ofNullable(cidade).ifPresent(cidadeDTO -> cadastroMobiliario.setCidade(cidadeDTO.toEntity()));
        Optional.ofNullable(logradouro).ifPresent(logradouroDTO -> cadastroMobiliario.setLogradouro(logradouroDTO.toEntity()));
        cadastroMobiliario.setNumero(numero);
        cadastroMobiliario.setCep(cep);
        Optional.ofNullable(bairro).ifPresent(bairroDTO -> cadastroMobiliario.setBairro(bairroDTO.toEntity()));
        cadastroMobiliario.setComplemento(complemento);
        cadastroMobiliario.setTelefone(telefone);
        cadastroMobiliario.setExercicioAlvara(exercicioAlvara);
        cadastroMobiliario.setNumeroAlvara(numeroAlvara);
        cadastroMobiliario.setDataAlvara(dataAlvara);
        cadastroMobiliario.setDataValidadeAlvara(dataValidadeAlvara);
        cadastroMobiliario.setDataAbertura(dataAbertura);
        cadastroMobiliario.setExercicioProcessoAbertura(exercicioProcessoAbertura);
        cadastroMobiliario.setIdProcessoAbertura(idProcessoAbertura);
        cadastroMobiliario.setPessoaMobiliario(pessoaMobiliario);
        // The responsible register becomes a plain CadastroGeral stub with id, tipoCadastro and
        // cadastroGeral. The responsible DTO's pessoa is not carried over.
        Optional.ofNullable(cmcResponsavel).ifPresent(responsavel -> {
            CadastroGeral cadastroGeral = new CadastroGeral();
            cadastroGeral.setId(responsavel.getId());
            cadastroGeral.setTipoCadastro(responsavel.getTipoCadastro());
            cadastroGeral.setCadastroGeral(responsavel.getCadastroGeral());
            cadastroMobiliario.setCmcResponsavel(cadastroGeral);
        });
        cadastroMobiliario.setObservacaoAlvara(observacaoAlvara);
        // Optional keeps whatever value the new entity already has when the DTO field is null,
        // instead of overwriting it with null.
        Optional.ofNullable(naturezaJuridica).ifPresent(cadastroMobiliario::setNaturezaJuridica);
        Optional.ofNullable(porteEmpresa).ifPresent(cadastroMobiliario::setPorteEmpresa);
        Optional.ofNullable(classificacaoMobiliario).ifPresent(cadastroMobiliario::setClassificacaoMobiliario);
        Optional.ofNullable(categoriaMobiliario).ifPresent(cadastroMobiliario::setCategoriaMobiliario);
        cadastroMobiliario.setMicroEmpresa(microEmpresa);
        cadastroMobiliario.setDispensaNotaFiscal(dispensaNotaFiscal);
        cadastroMobiliario.setSubstituicaoTributaria(substituicaoTributaria);
        // The single substituicaoTributaria flag is written into two entity fields.
        cadastroMobiliario.setSubstituicaoTributariaCadastroGeral(substituicaoTributaria);
        cadastroMobiliario.setDescontoCondicionado(descontoCondicionado);
        cadastroMobiliario.setVisivelNfse(visivelNfse);
        cadastroMobiliario.setUtilizaCupomFiscal(utilizaCupomFiscal);
        cadastroMobiliario.setDataAuditoriaInicio(dataAuditoriaInicio);
        cadastroMobiliario.setDataAuditoriaFim(dataAuditoriaFim);
        cadastroMobiliario.setDataHomologacao(dataHomologacao);
        Optional.ofNullable(areaUtilizada).ifPresent(cadastroMobiliario::setAreaUtilizada);
        Optional.ofNullable(areaConstruida).ifPresent(cadastroMobiliario::setAreaConstruida);
        Optional.ofNullable(areaBombeiro).ifPresent(cadastroMobiliario::setAreaBombeiro);
        Optional.ofNullable(areaPublicidade1).ifPresent(cadastroMobiliario::setAreaPublicidade1);
        Optional.ofNullable(areaPublicidade2).ifPresent(cadastroMobiliario::setAreaPublicidade2);
        Optional.ofNullable(areaPatio).ifPresent(cadastroMobiliario::setAreaPatio);
        Optional.ofNullable(qtdeFuncionario).ifPresent(cadastroMobiliario::setQtdeFuncionario);
        Optional.ofNullable(valorIssEstimado).ifPresent(cadastroMobiliario::setValorIssEstimado);
        Optional.ofNullable(protocolo).ifPresent(cadastroMobiliario::setProtocolo);
        Optional.ofNullable(permiteTomadorNaoIdentificado)
            .ifPresent(cadastroMobiliario::setPermiteTomadorNaoIdentificado);

        // Activities and special opening hours are added as the same objects, with no conversion.
        cadastroMobiliario.getCadastroMobiliarioAtividades().addAll(cadastroMobiliarioAtividades);
        cadastroMobiliario.getCadastroMobiliarioHorariosEspeciais().addAll(cadastroMobiliarioHorariosEspeciais);

        cadastroMobiliario.setLaudo(laudo);
        cadastroMobiliario.setExercicioLaudo(exercicioLaudo);

        // Each observation is converted with the new entity passed in, so it can refer back to its
        // parent.
        cadastroMobiliario.getObservacoes().addAll(observacoes.stream()
            .map(observacao -> observacao.toEntity(cadastroMobiliario))
            .collect(Collectors.toList()));

        cadastroMobiliario.getCadastroMobiliarioCnaes().addAll(cadastroMobiliarioCnaes);

        // Wraps each vehicle in a new link record that has only the vehicle set, which reverses
        // the unwrapping done in from().
        veiculos.forEach(veiculo -> {
            CadastroMobiliarioVeiculo cadastro = new CadastroMobiliarioVeiculo();
            cadastro.setVeiculo(veiculo);
            cadastroMobiliario.getCadastroMobiliarioVeiculos().add(cadastro);
        });

        // Flattens the grouped answers and copies each filled answer into a new
        // RespostaMobiliario, discarding the grouping.
        getRespostasMobiliario().forEach(grupoRespostasDTO -> grupoRespostasDTO.getRespostasPreenchidas()
            .forEach(resposta -> cadastroMobiliario.getRespostasMobiliarios()
                .add(resposta.copyTo(new RespostaMobiliario()))
            ));

        // Converts the periods in the DTO's order. The descending sort applied in from() is not
        // applied again here.
        cadastroMobiliario.getRegimeFiscalPeriodo()
            .addAll(regimeFiscalPeriodo.stream()
                .map(RegimeFiscalPeriodo::of)
                .collect(Collectors.toList())
            );

        cadastroMobiliario.setTipoEnderecoCorrespondencia(getTipoEnderecoCorrespondencia());
        // equals is called on the constant, so a null tipoEnderecoCorrespondencia just skips this
        // block. For any other type, the entity's correspondence fields are not set at all.
        if(TipoEnderecoCorrespondencia.OUTROS.equals(getTipoEnderecoCorrespondencia())) {
            cadastroMobiliario.setCepCorrespondencia(cepCorrespondencia);
            cadastroMobiliario.setEnderecoCorrespondencia(enderecoCorrespondencia);
            cadastroMobiliario.setNumeroCorrespondencia(numeroCorrespondencia);
            cadastroMobiliario.setComplementoCorrespondencia(complementoCorrespondencia);
            cadastroMobiliario.setBairroCorrespondencia(bairroCorrespondencia);
            cadastroMobiliario.setCidadeUfCorrespondencia(cidadeUfCorrespondencia);
            cadastroMobiliario.setUfCorrespondencia(ufCorrespondencia);
        }

        // Each enrolment is converted with the new entity passed in as its parent.
        cadastroMobiliario.getSaneparMatriculas().addAll(convenioSaneparMatriculas.stream()
            .map(saneparMatricula -> saneparMatricula.toEntity(cadastroMobiliario))
            .collect(Collectors.toList()));
        // CBOs and owners are added to the entity's collections as the same objects, with no
        // conversion.
        cadastroMobiliario.getCadastroMobiliarioCbos().addAll(cadastroMobiliarioCbos);

        cadastroMobiliario.getProprietarios().addAll(proprietarios);

        cadastroMobiliario.setCadastroGeralAnterior(cadastroGeralAnterior);
        Optional.ofNullable(processoSeiAbertura).ifPresent(cadastroMobiliario::setProcessoSeiAbertura);
        Optional.ofNullable(dataProcessoSeiAbertura).ifPresent(cadastroMobiliario::setDataProcessoSeiAbertura);
        Optional.ofNullable(dataValidadeBombeiro).ifPresent(cadastroMobiliario::setDataValidadeBombeiro);

        // Sets the back-reference on each publicity item, which changes the objects held by this
        // DTO, and then adds them to the entity's list.
        Optional.ofNullable(publicidades).ifPresent(publicidades -> {
            publicidades.forEach(publicidade -> publicidade.setCadastroMobiliario(cadastroMobiliario));
            cadastroMobiliario.getPublicidades().addAll(publicidades);
        });
        return cadastroMobiliario;
    }

}
