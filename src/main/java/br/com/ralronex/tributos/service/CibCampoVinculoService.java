/*
 * Links each CIB field (CampoCibEnum) to a dynamic segment field and maps that field's
 * alternatives onto the CIB field's fixed domain codes. It then uses these links to read values
 * from the principal segment of a property registration. Editing follows a fixed order: vincular
 * sets or changes the linked field, and salvarValores can only run after a field is linked.
 * Changing the field drops every stored value mapping, because those mappings refer to the old
 * field's alternatives. Reading goes from resolverValores or resolverValorBruto to
 * resolverResposta, then valorResposta, then resolverCodigoDominioMapeado and descricaoDominio.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bice;
import br.com.ralronex.tributos.domain.CibCampoVinculo;
import br.com.ralronex.tributos.domain.CibCampoVinculoValor;
import br.com.ralronex.tributos.domain.DestinacaoImovel;
import br.com.ralronex.tributos.domain.PadraoConstrutivo;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.CibCampoVinculoDTO;
import br.com.ralronex.tributos.dto.CibCampoVinculoValorDTO;
import br.com.ralronex.tributos.dto.CibCampoVinculoValorMapeamentoDTO;
import br.com.ralronex.tributos.enums.CampoCibEnum;
import br.com.ralronex.tributos.repository.CibCampoVinculoRepository;
import br.com.ralronex.tributos.repository.CibCampoVinculoValorRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CibCampoVinculoService {

    private final CibCampoVinculoRepository cibCampoVinculoRepository;
    private final CibCampoVinculoValorRepository cibCampoVinculoValorRepository;
    private final CampoRepository campoRepository;
    /**
     * Used for direct lookups by id, which return null rather than an Optional when nothing is
     * found; each caller turns that null into a validation error.
     */
    private final EntityManager entityManager;

    /**
     * Returns every link row, including rows that have no linked field.
     */
    public List<CibCampoVinculoDTO> findAll() {
        return cibCampoVinculoRepository.findAll().stream()
                .map(CibCampoVinculoDTO::from)
                .collect(Collectors.toList());
    }

    /**
     * Sets or clears the dynamic field of one link; the entity comes from entityManager.find
     * inside the transaction, so the setCampo change is written at commit without an explicit
     * save.
     */
    @Transactional
    public void vincular(Long id, Long idCampo) {
        final CibCampoVinculo cibCampoVinculo = entityManager.find(CibCampoVinculo.class, id);
        if (Objects.isNull(cibCampoVinculo)) {
            throw new EloValidationException("Vínculo de campo do CIB não encontrado.");
        }

        // Null when nothing is linked yet; Objects.equals treats null and null as equal, so
        // clearing a link that is already empty keeps its mappings.
        final Long idCampoAtual = Optional.ofNullable(cibCampoVinculo.getCampo()).map(Campo::getId).orElse(null);
        if (!Objects.equals(idCampoAtual, idCampo)) {
            // Mappings point at alternatives of the previous field, so they go whenever the field
            // changes, for example from 5 to 7 or from 5 to null; relinking 5 to 5 keeps them.
            cibCampoVinculoValorRepository.deleteAll(cibCampoVinculoValorRepository.findByVinculoId(id));
        }

        // A null idCampo unlinks the CIB field.
        if (Objects.isNull(idCampo)) {
            cibCampoVinculo.setCampo(null);
        } else {
            final Campo campo = campoRepository.findById(idCampo)
                    .orElseThrow(() -> new EloValidationException("Campo dinâmico não encontrado."));
            cibCampoVinculo.setCampo(campo);
        }
    }

    /**
     * Same search without a type filter.
     */
    public List<Campo> buscarCamposDisponiveis(String search) {
        return buscarCamposDisponiveis(search, null);
    }

    /**
     * Loads every field of the SEGMENTO group and filters in memory. A null tipo keeps all types,
     * and a blank search keeps all descriptions. Otherwise search is a case-insensitive substring
     * match on descricao, so "uso" matches "Destinação de Uso".
     */
    public List<Campo> buscarCamposDisponiveis(String search, TipoCampo tipo) {
        final List<Campo> campos = campoRepository.findAllByGrupoFuncionalidade(FuncionalidadeCampo.SEGMENTO);
        return campos.stream()
                .filter(campo -> Objects.isNull(tipo) || campo.getTipo() == tipo)
                .filter(campo -> StringUtils.isBlank(search)
                        || StringUtils.containsIgnoreCase(campo.getDescricao(), search))
                .collect(Collectors.toList());
    }

    /**
     * Builds one row per domain code of the CIB field, in enum order. Codes with no stored mapping
     * come back with a null alternative id and description. If a code has several mappings, the
     * first one found wins. valoresDominio throws for fields without a fixed domain.
     */
    public List<CibCampoVinculoValorMapeamentoDTO> listarValores(Long idVinculo) {
        final CibCampoVinculo vinculo = buscarVinculoOuFalhar(idVinculo);
        final List<CibCampoVinculoValor> existentes = cibCampoVinculoValorRepository.findByVinculoId(idVinculo);

        return valoresDominio(vinculo.getCampoCib()).stream()
                .map(codigoDominio -> existentes.stream()
                        .filter(valor -> valor.getCodigoDominio().equals(codigoDominio))
                        .findFirst()
                        .map(valor -> new CibCampoVinculoValorMapeamentoDTO(
                                codigoDominio,
                                valor.getAlternativa().getId(),
                                valor.getAlternativa().getDescricao()))
                        .orElseGet(() -> new CibCampoVinculoValorMapeamentoDTO(codigoDominio, null, null)))
                .collect(Collectors.toList());
    }

    /**
     * Replaces all mappings of a link with the submitted list.
     */
    @Transactional
    public void salvarValores(Long idVinculo, List<CibCampoVinculoValorMapeamentoDTO> valores) {
        final CibCampoVinculo vinculo = buscarVinculoOuFalhar(idVinculo);
        // Mappings only make sense against the alternatives of a linked field, so a field must be
        // linked first through vincular.
        if (Objects.isNull(vinculo.getCampo())) {
            throw new EloValidationException("Selecione um campo dinâmico antes de configurar os valores.");
        }

        // Deleting before inserting makes the request the complete set, so codes left out of the
        // list lose their mapping.
        cibCampoVinculoValorRepository.deleteAll(cibCampoVinculoValorRepository.findByVinculoId(idVinculo));

        final List<CibCampoVinculoValor> novos = valores.stream()
                .filter(dto -> Objects.nonNull(dto.getIdAlternativa()))
                .map(dto -> {
                    final CibCampoVinculoValor valor = new CibCampoVinculoValor();
                    valor.setVinculo(vinculo);
                    valor.setCodigoDominio(dto.getCodigoDominio());
                    // Only the id is set, so the new row refers to the alternative by id without
                    // loading it.
                    final Alternativa alternativa = new Alternativa();
                    alternativa.setId(dto.getIdAlternativa());
                    valor.setAlternativa(alternativa);
                    return valor;
                })
                .collect(Collectors.toList());

        cibCampoVinculoValorRepository.saveAll(novos);
    }

    /**
     * Reverse lookup from a chosen alternative to the domain code it was mapped to; a null
     * alternative yields empty without querying.
     */
    public Optional<Long> resolverCodigoDominioMapeado(CampoCibEnum campoCib, Long idAlternativa) {
        if (Objects.isNull(idAlternativa)) {
            return Optional.empty();
        }
        return cibCampoVinculoValorRepository.findByVinculoCampoCibAndAlternativaId(campoCib, idAlternativa)
                .map(CibCampoVinculoValor::getCodigoDominio);
    }

    /**
     * Shared by listarValores and salvarValores so both fail the same way on an unknown id.
     */
    private CibCampoVinculo buscarVinculoOuFalhar(Long id) {
        final CibCampoVinculo vinculo = entityManager.find(CibCampoVinculo.class, id);
        if (Objects.isNull(vinculo)) {
            throw new EloValidationException("Vínculo de campo do CIB não encontrado.");
        }
        return vinculo;
    }

    /**
     * Lists the codes of the enum that backs the CIB field; any other CIB field has no fixed code
     * list and is rejected.
     */
    private List<Long> valoresDominio(CampoCibEnum campoCib) {
        switch (campoCib) {
            case DESTINACAO_IMOVEL:
                return java.util.stream.Stream.of(DestinacaoImovel.values())
                        .map(DestinacaoImovel::getValue)
                        .collect(Collectors.toList());
            case PADRAO_CONSTRUTIVO:
                return java.util.stream.Stream.of(PadraoConstrutivo.values())
                        .map(PadraoConstrutivo::getValue)
                        .collect(Collectors.toList());
            case BICE:
                return java.util.stream.Stream.of(Bice.values())
                        .map(Bice::getValue)
                        .collect(Collectors.toList());
            default:
                throw new EloValidationException("Campo do CIB não possui domínio fixo de valores.");
        }
    }

    /**
     * Indica se o campo do CIB encontra-se vinculado a um campo dinâmico.
     */
    public boolean vinculado(CampoCibEnum campoCib) {
        // Empty both when no row exists and when the row has a null field, because Optional.map
        // turns a null result into empty.
        return cibCampoVinculoRepository.findByCampoCib(campoCib)
                .map(CibCampoVinculo::getCampo)
                .isPresent();
    }

    /**
     * Resolve a resposta do segmento para o campo do CIB a partir do vínculo
     * cadastrado.
     */
    public Optional<RespostaSegmento> resolverResposta(
            CampoCibEnum campoCib,
            CadastroImobiliario cadastroImobiliario) {

        final Optional<Campo> campoVinculado = cibCampoVinculoRepository.findByCampoCib(campoCib)
                .map(CibCampoVinculo::getCampo);

        if (!campoVinculado.isPresent()) {
            return Optional.empty();
        }

        // Answers are matched by the field's identificador, not by its id.
        final String identificadorCampo = campoVinculado.get().getIdentificador();

        // Only the principal segment is searched; answers without a field are skipped, and the
        // first match is returned.
        return segmentoPrincipal(cadastroImobiliario)
                .flatMap(segmento -> segmento.getRespostasSegmento().stream()
                        .filter(resposta -> resposta.getCampo() != null
                                && identificadorCampo.equals(resposta.getCampo().getIdentificador()))
                        .findFirst());
    }

    /**
     * Lê o valor bruto de um campo do CIB a partir do vínculo cadastrado.
     */
    public Optional<String> resolverValorBruto(
            CampoCibEnum campoCib,
            CadastroImobiliario cadastroImobiliario) {

        // Blank values are treated as absent.
        return resolverResposta(campoCib, cadastroImobiliario)
                .flatMap(resposta -> valorResposta(campoCib, resposta))
                .filter(StringUtils::isNotBlank);
    }

    /**
     * Lista os valores de todos os campos do CIB, vinculados ou não.
     */
    public List<CibCampoVinculoValorDTO> resolverValores(
            CadastroImobiliario cadastroImobiliario) {
        // Produces one DTO per link row; unlinked rows carry a null description and a null value.
        return cibCampoVinculoRepository.findAll().stream()
                .map(vinculo -> {
                    final Campo campo = vinculo.getCampo();
                    // Resolution is skipped for unlinked rows, which saves the repository lookup
                    // inside resolverResposta.
                    final String valor = campo != null
                            ? resolverValorBruto(vinculo.getCampoCib(), cadastroImobiliario).orElse(null)
                            : null;

                    return new CibCampoVinculoValorDTO(vinculo.getCampoCib(),
                            campo != null ? campo.getDescricao() : null,
                            valor);
                })
                .collect(Collectors.toList());
    }

    /**
     * Resolve o valor textual da resposta conforme o tipo de domínio esperado
     * pelo campo do CIB.
     */
    private Optional<String> valorResposta(CampoCibEnum campoCib, RespostaSegmento resposta) {
        // A free-text answer has no alternative, so its raw valor is returned.
        if (Objects.isNull(resposta.getAlternativa())) {
            return Optional.ofNullable(resposta.getValor());
        }

        // A CIB field without a domain takes the alternative's description as is.
        if (!campoCib.isTemDominio()) {
            return Optional.ofNullable(resposta.getAlternativa().getDescricao());
        }

        // For a domain field the path is alternative id, then mapped code, then enum description.
        // For example, alternative 42 mapped to code 2 yields the description of the enum constant
        // with value 2; an unmapped alternative yields empty.
        return resolverCodigoDominioMapeado(campoCib, resposta.getAlternativa().getId())
                .flatMap(codigo -> descricaoDominio(campoCib, codigo));
    }

    /**
     * A null result from fromValue, or any CIB field outside these three, yields empty instead of
     * an exception.
     */
    private Optional<String> descricaoDominio(CampoCibEnum campoCib, Long codigo) {
        switch (campoCib) {
            case DESTINACAO_IMOVEL:
                return Optional.ofNullable(DestinacaoImovel.fromValue(codigo))
                        .map(DestinacaoImovel::getDescricao);
            case PADRAO_CONSTRUTIVO:
                return Optional.ofNullable(PadraoConstrutivo.fromValue(codigo))
                        .map(PadraoConstrutivo::getDescricao);
            case BICE:
                return Optional.ofNullable(Bice.fromValue(codigo))
                        .map(Bice::getDescricao);
            default:
                return Optional.empty();
        }
    }

    /**
     * Boolean.TRUE.equals treats a null flag as false; if several segments are flagged, the first
     * in list order is used.
     */
    private Optional<CadastroImobiliarioSegmento> segmentoPrincipal(
            CadastroImobiliario cadastroImobiliario) {
        return cadastroImobiliario.getSegmentos().stream()
                .filter(segmento -> Boolean.TRUE.equals(segmento.getPrincipal()))
                .findFirst();
    }
}
