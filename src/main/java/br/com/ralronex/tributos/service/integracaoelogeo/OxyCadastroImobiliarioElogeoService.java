/*
 * Implements the answer-handling hooks of CadastroImobiliarioElogeoServiceAbstract for a property
 * registry whose answers sit on the terrain, on each segment and on each street frontage. On
 * reading, entityToElogeoDTO builds the DTO and fills every part with the responses the repository
 * returns as answered. On saving, prepareElogeoToSave loads the stored registry for an update,
 * deletes the answers of segments the request no longer sends and merges the request into it.
 * mergeBoletins then writes the terrain answers and each sent segment's answers, pairing segments
 * by sequencia. Both merge methods reuse stored answer ids by field, so a field answered again is
 * written onto its existing row id.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaSegmento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;
import br.com.ralronex.tributos.repository.SolicitacaoAlvaraRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoAlternativaRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.RespostaRepository;
import br.com.ralronex.tributos.repository.solicitacaotestada.SolicitacaoTestadaLogRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * The bean is registered only when the onpremise Spring profile is not active.
 */
@Service
@Profile("!onpremise")
public class OxyCadastroImobiliarioElogeoService extends CadastroImobiliarioElogeoServiceAbstract {

    /**
     * Reads, saves and deletes terrain and segment answer rows, and supplies the answered-only
     * queries used when building the DTO.
     */
    private final RespostaRepository respostaRepository;

    /**
     * Resolves an Alternativa from the answer's codigo, which is used directly as its id.
     */
    private final CampoAlternativaRepository campoAlternativaRepository;

    /**
     * Resolves the Campo an incoming answer refers to, by the campo id sent in the DTO.
     */
    private final CampoRepository campoRepository;


    public OxyCadastroImobiliarioElogeoService(CadastroGeralService cadastroGeralService,
                                               CadastroImobiliarioService cadastroImobiliarioService,
                                               DistritoService distritoService,
                                               SetorService setorService,
                                               BairroService bairroService,
                                               SetorQuadraService setorQuadraService,
                                               SolicitacaoTestadaLogRepository solicitacaoTestadaLogRepository,
                                               SolicitacaoAlvaraRepository solicitacaoAlvaraRepository,
                                               LogradouroService logradouroService,
                                               LoteamentoService loteamentoService,
                                               CondominioService condominioService,
                                               ParametroGeralService parametroGeralService,
                                               RespostaRepository respostaRepository,
                                               CampoAlternativaRepository campoAlternativaRepository,
                                               CampoRepository campoRepository) {
        // The abstract base receives every dependency except the three answer repositories;
        // cadastroImobiliarioService, used in prepareElogeoToSave, is inherited from it.
        super(cadastroGeralService, cadastroImobiliarioService, distritoService, setorService,
                bairroService, setorQuadraService, solicitacaoTestadaLogRepository, solicitacaoAlvaraRepository,
                logradouroService, loteamentoService, condominioService, parametroGeralService);
        this.respostaRepository = respostaRepository;
        this.campoAlternativaRepository = campoAlternativaRepository;
        this.campoRepository = campoRepository;
    }

    /**
     * Expects saved to be the persisted registry whose segments carry sequencias, and the terrain
     * boletim to be non-null. Terrain answers are merged first. Each segment DTO is then paired
     * with the first saved segment that has the same sequencia. A null segment list is treated as
     * empty, so no segment is touched. Example: DTO segments 1 and 4 against saved segments 1, 2
     * and 3 merge segment 1 and then fail on 4.
     */
    @Override
    protected void mergeBoletins(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario saved) {
        mergeBoletimTerreno(cadastroGeralPostElogeoDTO.getImobiliario().getBoletim(), saved);

        Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).forEach(segmentoDTO -> {
            try {
                CadastroImobiliarioSegmento cadastroImobiliarioSegmento = saved.getSegmentos().stream()
                        .filter(segmento -> segmento.getSequencia().equals(segmentoDTO.getSequencia()))
                        .findFirst().orElseThrow();
                mergeBoletimSegmento(segmentoDTO.getCaracteristicas(), cadastroImobiliarioSegmento);
            } catch (NoSuchElementException e) {
                // Turns the missing-segment case into an EloValidationException naming the
                // cadastro geral, instead of letting NoSuchElementException escape.
                throw new EloValidationException(String.format("Segmento não encontrado para o Cadastro Imobiliário %d", saved.getCadastroGeral()));
            }
        });
    }

    /**
     * Issues one query for the terrain answers, then one per segment and one per frontage. A
     * registry with 2 segments and 3 frontages therefore costs 6 queries. Each answer list is
     * converted with BoletimElogeoDTO.from and replaces the caracteristicas of its DTO.
     */
    @Override
    protected CadastroGeralElogeoDTO entityToElogeoDTO(CadastroImobiliario cadastroImobiliario) {
        List<RespostaDTO> boletimImobiliarioTerrenos = respostaRepository.getRespostasFromTerrenoOnlyAnswered(cadastroImobiliario.getId());
        CadastroGeralElogeoDTO cadastroGeralElogeoDTO = CadastroGeralElogeoDTO.oxyFrom(cadastroImobiliario, boletimImobiliarioTerrenos);

        cadastroGeralElogeoDTO.getImobiliario().getSegmentos().forEach(segmentoDTO -> {
            List<BoletimElogeoDTO> boletimSegmento = respostaRepository.getRespostasFromSegmentoOnlyAnswered(segmentoDTO.getId()).stream()
                    .map(respostaDTO -> BoletimElogeoDTO.from(respostaDTO.getResposta()))
                    .collect(Collectors.toList());
            segmentoDTO.setCaracteristicas(boletimSegmento);
        });

        cadastroGeralElogeoDTO.getImobiliario().getTestadas().forEach(logradouroTestadaDTO -> {
            // Frontage answers are looked up by the frontage's secaoId and stored on its secao,
            // not on the frontage DTO itself.
            List<BoletimElogeoDTO> boletimLogradouroTestada = respostaRepository.getRespostasFromLogradouroOnlyAnswered(logradouroTestadaDTO.getSecaoId()).stream()
                    .map(respostaDTO -> BoletimElogeoDTO.from(respostaDTO.getResposta()))
                    .collect(Collectors.toList());
            logradouroTestadaDTO.getSecao().setCaracteristicas(boletimLogradouroTestada);
        });

        return cadastroGeralElogeoDTO;
    }

    /**
     * A new registry, or one without cadastro geral, is returned untouched. Otherwise the stored
     * registry is loaded. The answers of each stored segment whose sequencia is absent from the
     * request are deleted before mergeElogeo copies the request onto the stored entity, and that
     * entity is returned for saving. novoCadastro is unboxed, so it must not be null. Example:
     * stored segments 1, 2, 3 and request segments 1, 3 delete only segment 2's answers; a request
     * with no segment list deletes the answers of all three.
     */
    @Override
    protected CadastroImobiliario prepareElogeoToSave(CadastroImobiliario cadastroImobiliarioToSave,
                                                      Boolean novoCadastro,
                                                      CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
        if (!novoCadastro && cadastroImobiliarioToSave.getCadastroGeral() != null) {
            // A null result from the service is wrapped by Optional and becomes a validation error
            // that names the cadastro geral.
            CadastroImobiliario cadastroImobiliarioFound = Optional.ofNullable(cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
                    TipoCadastro.IMOBILIARIO, cadastroImobiliarioToSave.getCadastroGeral()))
                    .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado",
                            cadastroImobiliarioToSave.getCadastroGeral())));

            cadastroImobiliarioFound.getSegmentos().forEach(segmento -> {
                if (Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).stream()
                        .noneMatch(v -> segmento.getSequencia().equals(v.getSequencia()))) {
                    respostaRepository.deleteAll(respostaRepository.getRespostasSegmento(segmento.getId()));
                }
            });

            return cadastroImobiliarioFound.mergeElogeo(cadastroImobiliarioToSave);
        }
        return cadastroImobiliarioToSave;
    }

    /**
     * Turns each incoming terrain answer into a RespostaTerreno. Its Alternativa is resolved when
     * a codigo is sent and its Campo when a campo is sent, and either lookup fails with
     * EloValidationException if nothing is found. The registry's current terrain answers build the
     * id map; the new list is merged into the registry and then saved. respostas must be non-null.
     * An empty list still calls merge and saveAll with nothing in it.
     */
    public void mergeBoletimTerreno(List<BoletimElogeoDTO> respostas, CadastroImobiliario cadastroImobiliario) {
        // Reaproveita o id das respostas já gravadas por campo, para que o saveAll atualize em vez de inserir
        final Map<Long, Long> idRespostaPorCampo = idRespostaPorCampo(cadastroImobiliario.getRespostaTerrenos());
        final List<RespostaTerreno> boletimAlterado = new ArrayList<>();
        respostas.stream()
                .map(respostaBoletim -> {
                    Alternativa alternativa = null;
                    Campo campo = null;
                    if (Objects.nonNull(respostaBoletim.getResposta().getCodigo())) {
                        alternativa = findAlternativa(respostaBoletim);
                    }
                    if (Objects.nonNull(respostaBoletim.getResposta().getCampo())) {
                        campo = findCampo(respostaBoletim);
                    }
                    return respostaBoletim.toEntityRespostaTerreno(cadastroImobiliario,
                            alternativa,
                            campo,
                            resolveIdResposta(respostaBoletim, campo, idRespostaPorCampo));
                })
                .forEach(boletimAlterado::add);
        // The entity's collection receives the same objects that saveAll writes next, so the
        // entity and the saved rows share one list.
        cadastroImobiliario.mergeRespostasTerreno(boletimAlterado);
        respostaRepository.saveAll(boletimAlterado);
    }

    /**
     * Follows the same steps as mergeBoletimTerreno, except that the stored answers are read from
     * the repository by segment id instead of from the entity. They replace the segment's
     * in-memory answer collection, so the id map and mergeRespostasSegmento both start from what
     * is stored.
     */
    public void mergeBoletimSegmento(List<BoletimElogeoDTO> respostas, CadastroImobiliarioSegmento cadastroImobiliarioSegmento) {
        // Reaproveita o id das respostas já gravadas por campo, para que o saveAll atualize em vez de inserir
        final List<RespostaSegmento> respostasGravadas = respostaRepository.getRespostasSegmento(cadastroImobiliarioSegmento.getId());
        // Clearing and refilling keeps the collection instance the segment already holds instead
        // of assigning a new list.
        cadastroImobiliarioSegmento.getRespostasSegmento().clear();
        cadastroImobiliarioSegmento.getRespostasSegmento().addAll(respostasGravadas);
        final Map<Long, Long> idRespostaPorCampo = idRespostaPorCampo(respostasGravadas);
        final List<RespostaSegmento> boletimAlterado = new ArrayList<>();
        respostas.stream()
                .map(respostaBoletim -> {
                    Alternativa alternativa = null;
                    Campo campo = null;
                    if (Objects.nonNull(respostaBoletim.getResposta().getCodigo())) {
                        alternativa = findAlternativa(respostaBoletim);
                    }
                    if (Objects.nonNull(respostaBoletim.getResposta().getCampo())) {
                        campo = findCampo(respostaBoletim);
                    }
                    return respostaBoletim.toEntityRespotaSegmento(cadastroImobiliarioSegmento,
                            alternativa,
                            campo,
                            resolveIdResposta(respostaBoletim, campo, idRespostaPorCampo));
                })
                .forEach(boletimAlterado::add);
        cadastroImobiliarioSegmento.mergeRespostasSegmento(boletimAlterado);
        respostaRepository.saveAll(boletimAlterado);
    }

    /**
     * Maps campo id to stored answer id and skips answers without a campo. If two stored answers
     * share a campo, the first one's id is kept. Example: stored answers (id 31, campo 7), (id 40,
     * campo 9) and (id 52, campo 7) give {7=31, 9=40}.
     */
    private Map<Long, Long> idRespostaPorCampo(List<? extends Resposta> respostasGravadas) {
        return respostasGravadas.stream()
                .filter(resposta -> Objects.nonNull(resposta.getCampo()))
                .collect(Collectors.toMap(
                        resposta -> resposta.getCampo().getId(),
                        Resposta::getId,
                        (atual, duplicada) -> atual));
    }

    /**
     * An id sent in the request wins. Otherwise the id stored for the same campo is reused. With
     * no campo, or no stored answer for it, the result is null. Example: with map {7=31}, an
     * answer sent with id 55 keeps 55, one without id on campo 7 gets 31, and one on campo 8 gets
     * null.
     */
    private Long resolveIdResposta(BoletimElogeoDTO respostaBoletim,
                                   Campo campo,
                                   Map<Long, Long> idRespostaPorCampo) {
        if (Objects.nonNull(respostaBoletim.getResposta().getId())) {
            return respostaBoletim.getResposta().getId();
        }
        return Objects.isNull(campo) ? null : idRespostaPorCampo.get(campo.getId());
    }

    /**
     * Looks the field up by the id sent in the DTO, while the error message shows the DTO's codigo
     * instead.
     */
    protected Campo findCampo(BoletimElogeoDTO respostaBoletim) {
        return campoRepository.findById(respostaBoletim.getResposta().getCampo().getId())
                .orElseThrow(() -> new EloValidationException(String.format("Campo %s do Boletim não encontrado.", respostaBoletim.getResposta().getCampo().getCodigo())));
    }

    /**
     * A codigo with no matching alternative fails with EloValidationException that quotes the
     * codigo.
     */
    protected Alternativa findAlternativa(BoletimElogeoDTO respostaBoletim) {
        return campoAlternativaRepository.findById(respostaBoletim.getResposta().getCodigo())
                .orElseThrow(() -> new EloValidationException(String.format("Alternativa %s do Boletim não encontrado.", respostaBoletim.getResposta().getCodigo())));
    }


}
