/*
 * Maps an integration company payload onto a CadastroMobiliario entity: from fills a fresh one
 * with false flags and zero areas, and merge updates a stored one in place. merge copies plain
 * fields and resolves referenced records through the repositories, skipping any lookup that finds
 * nothing. It adds a situation history entry only when the status changes, and reconciles the
 * CNAE, partner, owner and dynamic-answer collections through ListUtils.merge keyed by entity id.
 * Owners are rebuilt from the first social contract's people, so mergeProprietarios must run after
 * the contract step. Each collection is cleared and refilled in place rather than replaced by a
 * new list.
 */
package br.com.ralronex.tributos.service.integracao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.SituacaoMobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioSituacao;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoAtividadeDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoEmpresaDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoEnderecoDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoRespostaGrupoDTO;
import br.com.ralronex.tributos.dto.integracao.MobiliarioIntegracaoSocioDTO;
import br.com.ralronex.tributos.enums.PorteEmpresa;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.CidadeRepository;
import br.com.ralronex.tributos.repository.CnaeRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.NaturezaJuridicaRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.TipoSocioRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioRepository;
import br.com.ralronex.tributos.service.SituacaoMobiliarioService;
import br.com.ralronex.tributos.service.VinculoService;
import br.com.ralronex.tributos.util.ListUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.math.BigDecimal.ZERO;
import static java.time.LocalDate.now;
import static java.util.Optional.ofNullable;

@Service
@AllArgsConstructor
public class MobiliarioIntegracaoMapperService {

    /**
     * Placeholder stored as the principal activity when the payload has no activity list or no
     * activity is flagged as principal.
     */
    public static final String NAO_DEFINIDA = "NÃO DEFINIDA";

    private final CnaeRepository cnaeRepository;
    private final PessoaRepository pessoaRepository;
    private final NaturezaJuridicaRepository naturezaJuridicaRepository;
    private final CidadeRepository cidadeRepository;
    private final BairroRepository bairroRepository;
    private final LogradouroRepository logradouroRepository;
    private final TipoSocioRepository tipoSocioRepository;
    private final CadastroImobiliarioRepository cadastroImobiliarioRepository;
    private final SituacaoMobiliarioService situacaoMobiliarioService;
    private final VinculoService vinculoService;
    private final CampoRepository campoRepository;

    /**
     * Seeds the defaults before delegating to merge, because merge overwrites the four areas only
     * when the payload supplies them and never touches the advertising areas or these flags; a
     * payload without areaPatio leaves it at ZERO.
     */
    public CadastroMobiliario from(MobiliarioIntegracaoEmpresaDTO empresa) {
        CadastroMobiliario mobiliario = new CadastroMobiliario();
        mobiliario.setTipoCadastro(TipoCadastro.MOBILIARIO);
        mobiliario.setInscricaoEstadual(Boolean.FALSE);
        mobiliario.setDispensaNotaFiscal(Boolean.FALSE);
        mobiliario.setUtilizaCupomFiscal(Boolean.FALSE);
        mobiliario.setSubstituicaoTributaria(Boolean.FALSE);
        mobiliario.setSuperSimples(Boolean.FALSE);
        mobiliario.setAreaPublicidade1(ZERO);
        mobiliario.setAreaPublicidade2(ZERO);
        mobiliario.setAreaUtilizada(ZERO);
        mobiliario.setAreaConstruida(ZERO);
        mobiliario.setAreaBombeiro(ZERO);
        mobiliario.setAreaPatio(ZERO);
        merge(empresa, mobiliario);
        return mobiliario;
    }

    /**
     * Turns a contract partner into an owner: a null responsavel counts as not principal and a
     * missing capital percentage becomes ZERO, so neither field is left null.
     */
    private Proprietario buildProprietario(ContratoSocialPessoa socio, Vinculo vinculo) {
        Proprietario proprietario = new Proprietario();
        proprietario.setPessoa(socio.getPessoa());
        proprietario.setPrincipal(TRUE.equals(socio.getResponsavel()));
        proprietario.setPercentual(ofNullable(socio.getPercentualCapital()).orElse(ZERO));
        proprietario.setVinculo(vinculo);
        return proprietario;
    }

    private CadastroMobiliarioSituacao buildSituacaoCadastral(CadastroMobiliario mobiliario, SituacaoMobiliario situacaoMobiliario) {
        CadastroMobiliarioSituacao situacao = new CadastroMobiliarioSituacao();
        // Numbers the entry after every existing one, current or not, so with three entries
        // already in the history this one gets 4. merge builds it before adding it to the list, so
        // the count does not include the entry itself.
        situacao.setSequencia((long) mobiliario.getCadastroMobiliarioSituacoes().size() + 1);
        situacao.setCadastroMobiliario(mobiliario);
        situacao.setAtual(TRUE);
        situacao.setSituacaoMobiliario(situacaoMobiliario);
        situacao.setDataInclusao(now());
        situacao.setDataAlteracao(now());
        return situacao;
    }

    private ContratoSocial buildContratoSocial(MobiliarioIntegracaoEmpresaDTO empresa, CadastroMobiliario mobiliario) {
        ContratoSocial contratoSocial = new ContratoSocial();
        // Uses the same counting rule as the situation history; merge builds a contract only when
        // the list is empty, so on that path the sequence is always 1.
        contratoSocial.setSequencia((long) mobiliario.getContratosSocial().size() + 1);
        contratoSocial.setContratoDataAlteracao(empresa.getDataConstituicao());
        // A missing capital becomes ZERO rather than null.
        contratoSocial.setCapitalSocial(ofNullable(empresa.getCapitalSocial()).map(BigDecimal::valueOf).orElse(ZERO));
        contratoSocial.setNumeroJuntaComercial(empresa.getRegistroJuntaComercial());
        contratoSocial.setCadastroMobiliario(mobiliario);
        // Every partner is kept here, even one whose person lookup found nothing;
        // mergeProprietarios later skips such entries when it builds owners.
        empresa.getSocios().stream().map(this::buildContratoSocialPessoa).forEach(contratoSocial.getPessoas()::add);
        return contratoSocial;
    }

    private ContratoSocialPessoa buildContratoSocialPessoa(MobiliarioIntegracaoSocioDTO socio) {
        ContratoSocialPessoa pessoa = new ContratoSocialPessoa();
        // Each lookup or parse fills its field only when it yields a value, so an unknown person,
        // an unknown qualification type or an absent date leaves that field null. The
        // qualification type itself must be non-null, because longValue is called on it directly.
        pessoaRepository.findByIdUnico(socio.getIdPessoa()).ifPresent(pessoa::setPessoa);
        tipoSocioRepository.findByTipoSocio(socio.getTipoQualificacaoRegistro().longValue()).ifPresent(pessoa::setTipoSocio);
        ofNullable(socio.getPorcentagemParticipacao()).map(BigDecimal::new).ifPresent(pessoa::setPercentualCapital);
        // Dates must be ISO yyyy-MM-dd text such as 2021-03-15; any other format throws
        // DateTimeParseException and aborts the whole mapping.
        ofNullable(socio.getDataInicioQualificacao()).map(d -> LocalDate.parse(d, DateTimeFormatter.ISO_LOCAL_DATE)).ifPresent(pessoa::setDataEntrada);
        ofNullable(socio.getDataFimQualificacao()).map(d -> LocalDate.parse(d, DateTimeFormatter.ISO_LOCAL_DATE)).ifPresent(pessoa::setDataSaida);
        return pessoa;
    }

    /**
     * Returns the CNAE text of the first activity flagged principal, as sent and with its
     * punctuation kept. If several are flagged, the earliest in list order wins, and a null flag
     * counts as not principal.
     */
    private String resolveAtividadePrincipal(MobiliarioIntegracaoEmpresaDTO empresa) {
        if (Objects.isNull(empresa.getAtividades())) return NAO_DEFINIDA;
        return empresa.getAtividades().stream()
                .filter(a -> TRUE.equals(a.getAtividadePrincipal()))
                .map(MobiliarioIntegracaoAtividadeDTO::getCnae)
                .findFirst()
                .orElse(NAO_DEFINIDA);
    }

    /**
     * Builds one CNAE link per activity, each marked to generate assessments; an entry whose code
     * is not found keeps a null Cnae and is discarded by mergeCnaes. Each activity must carry a
     * non-null CNAE string.
     */
    private List<CadastroMobiliarioCnae> buildCnaes(MobiliarioIntegracaoEmpresaDTO empresa, CadastroMobiliario mobiliario) {
        if (Objects.isNull(empresa.getAtividades())) return Collections.emptyList();
        return empresa.getAtividades().stream().map(atividade -> {
            CadastroMobiliarioCnae mobCnae = new CadastroMobiliarioCnae();
            // The code is reduced to digits before lookup, so 62.01-5/01 is searched as 6201501;
            // the repository result may be null, hence the ofNullable.
            ofNullable(cnaeRepository.findByCodigo(atividade.getCnae().replaceAll("\\D", "")))
                    .ifPresent(mobCnae::setCnae);
            mobCnae.setCnaePrincipal(TRUE.equals(atividade.getAtividadePrincipal()));
            mobCnae.setGerarLancamento(TRUE);
            // Without an explicit value, the activity is assumed to be carried out at the address.
            mobCnae.setExerceAtividadeNoEndereco(ofNullable(atividade.getExerceNoEndereco()).orElse(TRUE));
            mobCnae.setCadastroMobiliario(mobiliario);
            return mobCnae;
        }).collect(Collectors.toList());
    }

    /**
     * Mutates and returns the given entity. The payload must have a non-null address. If the
     * situation lookup below throws, the plain fields set just above have already been
     * overwritten.
     */
    public CadastroMobiliario merge(MobiliarioIntegracaoEmpresaDTO empresa, CadastroMobiliario mobiliario) {

        MobiliarioIntegracaoEnderecoDTO endereco = empresa.getEndereco();

        mobiliario.setRegistroFederal(empresa.getCnpj());
        mobiliario.setJuntaComercial(empresa.getRegistroJuntaComercial());
        mobiliario.setAtividadePrincipal(resolveAtividadePrincipal(empresa));
        mobiliario.setMicroEmpresa(empresa.isMei());
        mobiliario.setDataAbertura(empresa.getDataConstituicao());

        // An unknown situation id stops the mapping with a validation error before any collection
        // is touched.
        SituacaoMobiliario novaSituacao = situacaoMobiliarioService.findById(empresa.getSituacaoCadastral())
                .orElseThrow(() -> new EloValidationException("Situação 0 não encontrada."));

        // Checks whether a current history entry already points at the same situation id, so
        // repeated updates with an unchanged status add no rows.
        boolean situacaoAtualJaEhIgual = mobiliario.getCadastroMobiliarioSituacoes().stream()
                .filter(s -> TRUE.equals(s.getAtual()))
                .map(CadastroMobiliarioSituacao::getSituacaoMobiliario)
                .anyMatch(s -> Objects.nonNull(s) && Objects.equals(s.getId(), novaSituacao.getId()));

        // On a change, every current entry is demoted before the new one is appended, leaving the
        // new one as the only current entry: history [A current] updated to B becomes [A not
        // current, B current with sequence 2].
        if (!situacaoAtualJaEhIgual) {
            mobiliario.getCadastroMobiliarioSituacoes().stream()
                    .filter(s -> TRUE.equals(s.getAtual()))
                    .forEach(s -> s.setAtual(FALSE));
            mobiliario.getCadastroMobiliarioSituacoes().add(buildSituacaoCadastral(mobiliario, novaSituacao));
        }

        ofNullable(empresa.getProtocolo()).ifPresent(mobiliario::setProtocolo);
        // A lookup that finds nothing leaves the existing value in place, which matters on update,
        // where the entity already holds one.
        pessoaRepository.findByIdUnico(empresa.getIdPessoa()).ifPresent(mobiliario::setPessoa);
        // Only the responsible person's name is copied, into the manager text field.
        ofNullable(empresa.getIdPessoaResponsavelLegal())
                .flatMap(pessoaRepository::findByIdUnico)
                .map(Pessoa::getNome)
                .ifPresent(mobiliario::setGerente);

        // The phone is rewritten only when at least one part is sent; a missing part becomes empty
        // text, so area code 11 with no number gives "(11) ".
        if (empresa.getDdd() != null || empresa.getTelefone() != null) {
            mobiliario.setTelefone(String.format("(%s) %s",
                    ofNullable(empresa.getDdd()).orElse(""),
                    ofNullable(empresa.getTelefone()).orElse("")));
        }

        // The CEP is stored as a number after non-digits are stripped, so 01310-100 becomes
        // 1310100 and loses its leading zero; text with no digits at all leaves the CEP unchanged.
        ofNullable(endereco.getCep())
                .map(cep -> cep.replaceAll("\\D", ""))
                .filter(cep -> !cep.isEmpty())
                .map(Long::parseLong)
                .ifPresent(mobiliario::setCep);

        mobiliario.setNumero(endereco.getNumero());
        mobiliario.setComplemento(endereco.getComplemento());

        // Each address reference that is found sets both the link and its correspondence text, for
        // the city its description, a slash and its state; a reference that is not found leaves
        // both unchanged.
        cidadeRepository.findByIdUnico(endereco.getIdCidade()).ifPresent(cidade -> {
            mobiliario.setCidade(cidade);
            mobiliario.setCidadeUfCorrespondencia(cidade.getDescricao() + "/" + cidade.getUnidadeFederacao());
        });
        logradouroRepository.findByIdUnico(endereco.getIdLogradouro()).ifPresent(logradouro -> {
            mobiliario.setLogradouro(logradouro);
            mobiliario.setEnderecoCorrespondencia(logradouro.getDescricao());
        });
        bairroRepository.findByIdunico(endereco.getIdBairro()).ifPresent(bairro -> {
            mobiliario.setBairro(bairro);
            mobiliario.setBairroCorrespondencia(bairro.getDescricao());
        });

        // The correspondence address always mirrors the location, and its CEP is the raw string as
        // sent, unlike the numeric CEP above.
        mobiliario.setTipoEnderecoCorrespondencia(TipoEnderecoCorrespondencia.LOCALIZACAO_IMOVEL);
        mobiliario.setCepCorrespondencia(endereco.getCep());
        mobiliario.setNumeroCorrespondencia(endereco.getNumero());
        mobiliario.setComplementoCorrespondencia(endereco.getComplemento());

        // These references are applied only when the id is sent and the record exists.
        ofNullable(empresa.getIdCadastroImobiliario())
                .flatMap(cadastroImobiliarioRepository::findById)
                .ifPresent(mobiliario::setCadastroImobiliario);
        ofNullable(empresa.getCodigoNaturezaJuridica())
                .flatMap(naturezaJuridicaRepository::findById)
                .ifPresent(mobiliario::setNaturezaJuridica);
        ofNullable(empresa.getEnquadramento())
                .map(e -> PorteEmpresa.fromValue(e.toString()))
                .ifPresent(mobiliario::setPorteEmpresa);
        ofNullable(empresa.getAreaUtilizada()).ifPresent(mobiliario::setAreaUtilizada);
        // The payload's total area goes into the built area field.
        ofNullable(empresa.getAreaTotal()).ifPresent(mobiliario::setAreaConstruida);
        ofNullable(empresa.getAreaBombeiro()).ifPresent(mobiliario::setAreaBombeiro);
        ofNullable(empresa.getAreaPatio()).ifPresent(mobiliario::setAreaPatio);

        mergeCnaes(empresa, mobiliario);

        // A null or empty partner list leaves the contracts alone; otherwise a first contract is
        // created, or only the first existing contract is updated.
        ofNullable(empresa.getSocios()).filter(socios -> !socios.isEmpty()).ifPresent(socios -> {
            if (mobiliario.getContratosSocial().isEmpty()) {
                mobiliario.getContratosSocial().add(buildContratoSocial(empresa, mobiliario));
            } else {
                mergeContratoSocial(empresa, mobiliario.getContratosSocial().getFirst());
            }
        });

        // Runs after the contract step so owners reflect the updated partners. It also runs when
        // no partners were sent, rebuilding owners from the contract already stored.
        mergeProprietarios(mobiliario);
        mergeRespostas(empresa, mobiliario);

        return mobiliario;
    }

    /**
     * Unresolved CNAEs are dropped on both sides before ListUtils.merge pairs existing and
     * incoming links by Cnae id, with CadastroMobiliarioCnae::merge as the combiner.
     */
    private void mergeCnaes(MobiliarioIntegracaoEmpresaDTO empresa, CadastroMobiliario mobiliario) {
        List<CadastroMobiliarioCnae> novosCnaes = buildCnaes(empresa, mobiliario).stream()
                .filter(c -> Objects.nonNull(c.getCnae())).collect(Collectors.toList());
        List<CadastroMobiliarioCnae> existentesValidos = mobiliario.getCadastroMobiliarioCnaes().stream()
                .filter(c -> Objects.nonNull(c.getCnae())).collect(Collectors.toList());
        List<CadastroMobiliarioCnae> merged = ListUtils.merge(
                existentesValidos, novosCnaes,
                c -> c.getCnae().getId(),
                CadastroMobiliarioCnae::merge);
        // The merge inputs were collected into separate lists, so clearing the entity's list here
        // cannot empty them.
        mobiliario.getCadastroMobiliarioCnaes().clear();
        mobiliario.getCadastroMobiliarioCnaes().addAll(merged);
    }

    /**
     * Contract fields are overwritten unconditionally, so a missing constitution date becomes null
     * and a missing capital becomes ZERO. Partners without a resolved person are dropped on both
     * sides, since the merge key is the person id.
     */
    private void mergeContratoSocial(MobiliarioIntegracaoEmpresaDTO empresa, ContratoSocial existente) {
        existente.setContratoDataAlteracao(empresa.getDataConstituicao());
        existente.setCapitalSocial(ofNullable(empresa.getCapitalSocial()).map(BigDecimal::valueOf).orElse(ZERO));
        existente.setNumeroJuntaComercial(empresa.getRegistroJuntaComercial());

        List<ContratoSocialPessoa> novasPessoas = empresa.getSocios().stream()
                .map(this::buildContratoSocialPessoa)
                .filter(p -> Objects.nonNull(p.getPessoa()))
                .collect(Collectors.toList());
        List<ContratoSocialPessoa> merged = ListUtils.merge(
                existente.getPessoas().stream().filter(p -> Objects.nonNull(p.getPessoa())).collect(Collectors.toList()), novasPessoas,
                contratoSocialPessoa -> contratoSocialPessoa.getPessoa().getId(),
                ContratoSocialPessoa::merge);
        existente.getPessoas().clear();
        existente.getPessoas().addAll(merged);
    }

    /**
     * Rebuilds owners from the first social contract only; without one, owners stay as they are.
     * The SOCIO link is looked up once and shared by every new owner, and owners are paired with
     * existing ones by person id.
     */
    private void mergeProprietarios(CadastroMobiliario mobiliario) {
        mobiliario.getContratosSocial().stream().findFirst().ifPresent(contrato -> {
            Vinculo vinculo = vinculoService.findVinculoByTipoVinculo(TipoVinculo.SOCIO);
            List<Proprietario> novosProprietarios = contrato.getPessoas().stream()
                    .filter(socio -> Objects.nonNull(socio.getPessoa()))
                    .map(socio -> buildProprietario(socio, vinculo))
                    .collect(Collectors.toList());
            List<Proprietario> merged = ListUtils.merge(
                    mobiliario.getProprietarios(), novosProprietarios,
                    proprietario -> proprietario.getPessoa().getId(),
                    Proprietario::merge);
            mobiliario.getProprietarios().clear();
            mobiliario.getProprietarios().addAll(merged);
        });
    }

    /**
     * A null or empty group list leaves stored answers untouched. Groups with a null answer list
     * are skipped, and answers whose identifier matches no field are dropped before merging by
     * field id.
     */
    private void mergeRespostas(MobiliarioIntegracaoEmpresaDTO empresa, CadastroMobiliario mobiliario) {
        if (empresa.getRespostasGrupos() == null || empresa.getRespostasGrupos().isEmpty()) return;
        List<RespostaMobiliario> novasRespostas = empresa.getRespostasGrupos().stream()
                .filter(grupo -> Objects.nonNull(grupo.getRespostas()))
                .flatMap(grupo -> grupo.getRespostas().stream())
                .map(resposta -> buildRespostaMobiliario(resposta, mobiliario))
                .filter(r -> Objects.nonNull(r.getCampo()))
                .collect(Collectors.toList());
        List<RespostaMobiliario> merged = ListUtils.merge(
                mobiliario.getRespostasMobiliarios(), novasRespostas,
                r -> r.getCampo().getId(),
                RespostaMobiliario::merge);
        mobiliario.getRespostasMobiliarios().clear();
        mobiliario.getRespostasMobiliarios().addAll(merged);
    }

    private br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario buildRespostaMobiliario(
            MobiliarioIntegracaoRespostaGrupoDTO.MobiliarioIntegracaoRespostaDTO resposta,
            CadastroMobiliario mobiliario) {
        br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario respostaMobiliario =
                new br.com.ralronex.tributos.domain.camposdinamicos.RespostaMobiliario();
        campoRepository.findByIdentificador(resposta.getIdentificador()).ifPresent(respostaMobiliario::setCampo);
        // A missing value stays null instead of becoming the text null, which String.valueOf would
        // produce for a null object.
        respostaMobiliario.setValor(ofNullable(resposta.getValue()).map(String::valueOf).orElse(null));
        respostaMobiliario.setCadastroMobiliario(mobiliario);
        return respostaMobiliario;
    }
}
