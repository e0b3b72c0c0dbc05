/*
 * Lets an external geo integration read and write real-estate (imobiliário) records as DTOs. Reads
 * load the stored entity with its terrain boletim, then fill in each segment's and each testada
 * section's characteristics from separate boletim lookups. A write checks the record code, turns
 * every code in the request into a loaded entity and throws EloValidationException when any is
 * missing. On an update it then merges the result into the stored record, saves it, merges the
 * terrain and segment boletins, and returns a freshly built DTO. When testadas are dropped in an
 * update, their alvará requests move to the stored principal testada, and each move is logged.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.SolicitacaoAlvara;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.domain.solicitacaotestada.SolicitacaoTestadaLog;
import br.com.ralronex.tributos.dto.integracaoelogeo.BoletimElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralExistsElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroGeralPostElogeoDTO;
import br.com.ralronex.tributos.repository.SolicitacaoAlvaraRepository;
import br.com.ralronex.tributos.repository.solicitacaotestada.SolicitacaoTestadaLogRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.BoletimImobiliarioSegmentoService;
import br.com.ralronex.tributos.service.BoletimImobiliarioTerrenoService;
import br.com.ralronex.tributos.service.BoletimLogradouroService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.tributos.util.EloRequireNonNull.eloRequireNonNull;

/**
 * All fifteen collaborators come in through the single constructor; apart from the loggers, the
 * fields are only read.
 */
@Service
public class CadastroImobiliarioElogeoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CadastroImobiliarioElogeoService.class);

    private final ParametroGeralService parametroGeralService;
    private final SetorQuadraService setorQuadraService;
    private final BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService;
    private final BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService;
    private final BoletimLogradouroService boletimLogradouroService;
    private final DistritoService distritoService;
    private final SetorService setorService;
    private final BairroService bairroService;
    private final LoteamentoService loteamentoService;
    private final CondominioService condominioService;
    private final CadastroGeralService cadastroGeralService;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final LogradouroService logradouroService;
    /**
     * Used only on the update path that moves alvará requests away from removed testadas.
     */
    private final SolicitacaoAlvaraRepository solicitacaoAlvaraRepository;
    /**
     * Holds one log row for each alvará request moved from a removed testada to the principal one.
     */
    private final SolicitacaoTestadaLogRepository solicitacaoTestadaLogRepository;

    public CadastroImobiliarioElogeoService(ParametroGeralService parametroGeralService,
                                            SetorQuadraService setorQuadraService, BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService, BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService, BoletimLogradouroService boletimLogradouroService,
                                            DistritoService distritoService, SetorService setorService, BairroService bairroService,
                                            LoteamentoService loteamentoService, CondominioService condominioService,
                                            CadastroGeralService cadastroGeralService, CadastroImobiliarioService cadastroImobiliarioService,
                                            LogradouroService logradouroService, SolicitacaoAlvaraRepository solicitacaoAlvaraRepository, SolicitacaoTestadaLogRepository solicitacaoTestadaLogRepository) {
        this.parametroGeralService = parametroGeralService;
        this.setorQuadraService = setorQuadraService;
        this.boletimImobiliarioTerrenoService = boletimImobiliarioTerrenoService;
        this.boletimImobiliarioSegmentoService = boletimImobiliarioSegmentoService;
        this.boletimLogradouroService = boletimLogradouroService;
        this.distritoService = distritoService;
        this.setorService = setorService;
        this.bairroService = bairroService;
        this.loteamentoService = loteamentoService;
        this.condominioService = condominioService;
        this.cadastroGeralService = cadastroGeralService;
        this.cadastroImobiliarioService = cadastroImobiliarioService;
        this.logradouroService = logradouroService;
        this.solicitacaoAlvaraRepository = solicitacaoAlvaraRepository;
        this.solicitacaoTestadaLogRepository = solicitacaoTestadaLogRepository;
    }

    /**
     * Page.map keeps the paging metadata and converts each entity through entityToElogeoDTO. Each
     * record on the page therefore costs one terrain-boletim query, plus one query per segment and
     * one per testada.
     */
    public Page<CadastroGeralElogeoDTO> findAllElogeoDTO(Pageable page) {
        return cadastroImobiliarioService.findAll(page).map(this::entityToElogeoDTO);
    }

    public CadastroGeralElogeoDTO findByCadastroGeralElogeoDTO(Long cadastroGeral) {
        // Only records of type IMOBILIARIO are matched. A null result becomes a validation error
        // that quotes the requested code instead of being returned.
        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService
                .findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);
        if (Objects.isNull(cadastroImobiliario)) {
            throw new EloValidationException(String.format("Não foi possível localizar o Cadastro Imobiliário com o Código '%d'.", cadastroGeral));
        }
        return entityToElogeoDTO(cadastroImobiliario);
    }

    /**
     * Builds the DTO from the entity and its terrain boletim rows, then fills the segment and
     * testada DTOs that from() produced. Those lists are changed in place, so characteristics are
     * only present after both loops run.
     */
    private CadastroGeralElogeoDTO entityToElogeoDTO(CadastroImobiliario cadastroImobiliario) {
        List<BoletimImobiliarioTerreno> boletimImobiliarioTerrenos =
                boletimImobiliarioTerrenoService.findByIdCadastroImobiliario(cadastroImobiliario.getId());

        final CadastroGeralElogeoDTO cadastroGeralElogeoDTO = CadastroGeralElogeoDTO.from(cadastroImobiliario, boletimImobiliarioTerrenos);
        cadastroGeralElogeoDTO.getImobiliario().getSegmentos().forEach(segmentoDTO -> {
            // Segment characteristics are keyed by the segment's own id. A segment with no boletim
            // rows gets an empty list rather than null.
            List<BoletimElogeoDTO> boletimSegmento = boletimImobiliarioSegmentoService.findByIdImobiliarioSegmento(segmentoDTO.getId())
                    .stream()
                    .map(BoletimElogeoDTO::from)
                    .collect(Collectors.toList());
            segmentoDTO.setCaracteristicas(boletimSegmento);
        });
        cadastroGeralElogeoDTO.getImobiliario().getTestadas().forEach(logradouroTestadaDTO -> {
            // Testada characteristics are keyed by the section id (getSecaoId), not by the testada
            // id, and are stored on the nested section object.
            List<BoletimElogeoDTO> boletimLogradouroTestada = boletimLogradouroService.findByIdLogradouroTestada(logradouroTestadaDTO.getSecaoId())
                    .stream()
                    .map(BoletimElogeoDTO::from)
                    .collect(Collectors.toList());
            logradouroTestadaDTO.getSecao().setCaracteristicas(boletimLogradouroTestada);
        });
        return cadastroGeralElogeoDTO;
    }

    /**
     * Every lookup, alvará transfer, save and boletim merge runs in one transaction.
     * EloValidationException is thrown from inside lambdas, so it must be unchecked, and by
     * default it rolls back work already done, including transfers saved earlier.
     */
    @Transactional
    public CadastroGeralElogeoDTO saveElogeoDTO(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO,
                                                Boolean novoCadastro, final Long cadastroGeral) {
        LOGGER.info("Início atualização do Cadastro Geral {}, Tipo Cadastro {}", cadastroGeralPostElogeoDTO.getCodigo(), cadastroGeralPostElogeoDTO.getTipo());

        // novoCadastro must not be null, since it is unboxed here. For an update, the body code
        // must equal the path code: path 100 with body 101 is rejected. New records skip this
        // check.
        if (!novoCadastro && !cadastroGeralPostElogeoDTO.getCodigo().equals(cadastroGeral)) {
            throw new EloValidationException(String.format("Código do Cadastro %d diferente do Request %d.", cadastroGeral, cadastroGeralPostElogeoDTO.getCodigo()));
        }

        // The request code is replaced by the value from validateAndGetCadastroGeralSequence
        // before toEntity runs. The entity, its segments and the log messages that follow all use
        // that returned value.
        cadastroGeralPostElogeoDTO.setCodigo(cadastroImobiliarioService.validateAndGetCadastroGeralSequence(cadastroGeralPostElogeoDTO.getCodigo()));

        // toEntity gives only the request's own values. The steps below swap each referenced code
        // for a loaded entity and fail on the first one that cannot be found.
        CadastroImobiliario cadastroImobiliarioToSave = cadastroGeralPostElogeoDTO.toEntity();

        // Location is resolved as a hierarchy: distrito by its code, setor by (distrito, setor),
        // and quadra by (distrito, setor, quadra). A setor code that exists only under another
        // distrito is therefore not found.
        cadastroImobiliarioToSave.setDistritoLocalizacao(distritoService.findById(cadastroGeralPostElogeoDTO.getImobiliario().getDistrito())
                .orElseThrow(() -> new EloValidationException(String.format("Distrito %s não localizado.", cadastroGeralPostElogeoDTO.getImobiliario().getDistrito()))));

        cadastroImobiliarioToSave.setSetorLocalizacao(eloRequireNonNull(
                setorService.findByDistritoDistritoAndSetor(
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor()
                ), String.format("Setor %s não localizado.", cadastroGeralPostElogeoDTO.getImobiliario().getSetor())
        ));

        cadastroImobiliarioToSave.setQuadraLocalizacao(eloRequireNonNull(
                setorQuadraService.findBySetorDistritoDistritoAndSetorSetorAndQuadra(
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getQuadra()
                ), String.format("Quadra %s não localizada.", cadastroGeralPostElogeoDTO.getImobiliario().getQuadra())
        ));

        // The bairro is looked up by its code alone; an empty Optional becomes a validation error
        // naming that code.
        cadastroImobiliarioToSave.setBairro(bairroService
                .findByBairroAndCidadeEntidadePrincipal(
                        cadastroGeralPostElogeoDTO.getBairro().getCodigo()
                )
                .orElseThrow(() -> new EloValidationException(String.format("Bairro %s não localizado.", cadastroGeralPostElogeoDTO.getBairro().getCodigo())))
        );

        // Condomínio and loteamento are optional. When either is absent here, the entity keeps
        // whatever toEntity set for it.
        if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getCondominio())) {
            setCondominioToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
        }

        if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento())) {
            setLoteamentoToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
        }

        // Owners are always processed, with no null guard, so the request must carry a
        // proprietários list, which may be empty.
        setProprietariosToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);

        if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos())) {
            setSegmentosToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
        }

        // Situation is resolved only when the UTILIZA_SITUACAO_IMOBILIARIO parameter is true and
        // the request carries one. Otherwise it is left as toEntity built it.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_IMOBILIARIO)) {
            if(Objects.nonNull(cadastroGeralPostElogeoDTO.getImobiliario().getSituacao())) {
                setSituacaoImobiliarioToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
            }
        }

        // The two testada modes never both run. In generic mode, the section-testada handling,
        // including the alvará transfer for removed testadas, is skipped entirely.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA)) {
            setTestadasGenericaToSave(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave);
        } else {
            setTestadasToSave(cadastroGeralPostElogeoDTO, novoCadastro, cadastroGeral, cadastroImobiliarioToSave);
        }

        // Runs on the entity built from the request, before it is merged into the stored record on
        // updates.
        cadastroImobiliarioToSave.validaCamposFiscalizacao();

        // For an update, this returns the stored record merged with the request. For a new record,
        // it returns the request-built entity unchanged.
        final CadastroImobiliario prepared = prepareElogeoToSave(cadastroImobiliarioToSave, novoCadastro, cadastroGeralPostElogeoDTO);

        final CadastroImobiliario saved = cadastroImobiliarioService.save(prepared, null);

        // The terrain boletim is merged after the save so that a new record already has an id to
        // attach to.
        boletimImobiliarioTerrenoService.merge(cadastroGeralPostElogeoDTO.getImobiliario().getBoletim(), saved.getId());

        // Associa as características de cada segmento ao segmento salvo de mesma sequência
        Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).forEach(segmentoDTO -> {
            try {
                // Each request segment is matched to the saved segment with the same sequence. For
                // example, request sequences 1 and 2 against saved segments 1 (id 40) and 2 (id
                // 41) merge into ids 40 and 41. A sequence with no saved match raises
                // NoSuchElementException, which becomes a validation error.
                Long idSegmento = saved.getSegmentos().stream()
                        .filter(segmento -> segmento.getSequencia().equals(segmentoDTO.getSequencia()))
                        .findFirst()
                        .map(CadastroImobiliarioSegmento::getId).orElseThrow();
                boletimImobiliarioSegmentoService.merge(segmentoDTO.getCaracteristicas(), idSegmento);
            } catch (final NoSuchElementException e) {
                throw new EloValidationException(String.format("Segmento não encontrado para o Cadastro Imobiliário %d", cadastroGeral));
            }
        });

        // The response is rebuilt from the saved entity, not echoed from the request, so it
        // carries the ids assigned by the save.
        final CadastroGeralElogeoDTO cadastroGeralElogeoDTO = entityToElogeoDTO(saved);

        LOGGER.info("Fim atualização do Cadastro Geral {}, Tipo Cadastro {}", cadastroGeralElogeoDTO.getCodigo(), cadastroGeralElogeoDTO.getTipo());

        return cadastroGeralElogeoDTO;
    }

    /**
     * Each owner's pessoa and vínculo are fetched by id through the entity manager, which returns
     * null for a missing id. Each resulting entity is appended to the existing proprietários
     * collection, not used to replace it.
     */
    private void setProprietariosToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        cadastroGeralPostElogeoDTO.getProprietarios().stream()
                .map(proprietario -> {
                    final Pessoa pessoa = eloRequireNonNull(cadastroImobiliarioService.getEm().find(Pessoa.class, proprietario.getPessoa().getId()),
                            String.format("Pessoa %s não localizada.", proprietario.getPessoa().getId()));
                    final Vinculo vinculo = eloRequireNonNull(cadastroImobiliarioService.getEm().find(Vinculo.class, proprietario.getVinculo().getId()),
                            String.format("Vínculo %s não localizado.", proprietario.getVinculo().getId()));
                    return proprietario.toEntity(pessoa, vinculo);
                })
                .forEach(cadastroImobiliarioToSave.getProprietarios()::add);
    }

    private void setTestadasToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, Boolean novoCadastro, final Long cadastroGeral, CadastroImobiliario cadastroImobiliarioToSave) {
        // The stored record is loaded by the path code even for new records. In that case the
        // result is only passed on to adicionarTestadasASalvar.
        CadastroImobiliario cadImobiliario = cadastroImobiliarioService
                .findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);
        // Removed testadas and the principal are worked out from the stored record before anything
        // is saved. Any NoSuchElementException inside this block, not only a missing principal, is
        // reported as a missing principal testada.
        if (Objects.nonNull(cadastroGeral) && !novoCadastro && Objects.nonNull(cadImobiliario)) {
            try {
                List<CadastroImobiliarioTestada> testadasRemovidas = separarTestadasRemovidas(cadastroGeralPostElogeoDTO, cadImobiliario);
                Long testadaPrincipal = cadImobiliario.getTestadas().stream()
                        .filter(CadastroImobiliarioTestada::getPrincipal)
                        .findFirst().orElseThrow()
                        .getIdLogradouroTestada();
                removeVinculoSolicitacaoByTestadaRemovida(cadastroGeral, testadasRemovidas, testadaPrincipal);
            } catch (NoSuchElementException e) {
                throw new EloValidationException(String.format("Cadastro Imobiliário %d, não possui uma testada principal", cadastroGeral));
            }
        }

        // Runs for new and updated records alike; cadImobiliario may be null here.
        adicionarTestadasASalvar(cadastroGeralPostElogeoDTO, cadastroImobiliarioToSave, cadImobiliario);
    }

    // Transfere as solicitações de alvará das testadas removidas para a testada principal e registra o log
    private void removeVinculoSolicitacaoByTestadaRemovida(Long cadastroGeral, List<CadastroImobiliarioTestada> testadasRemovidas, Long testadaPrincipal) {
        // Example: stored sections 10, 11 and 12 with principal 10, and a request listing 10 and
        // 12, give removed [11]. An alvará request on section 11 is saved against 10, and a log
        // row records 11 to 10. At most one request per testada and record is moved, since the
        // lookup returns a single Optional.
        for (CadastroImobiliarioTestada testada : testadasRemovidas) {
            Optional<Long> solicitacao =
                    solicitacaoAlvaraRepository.getSolicitacaoByLogradouroTestadaAndCadastroGeral(testada.getIdLogradouroTestada(), cadastroGeral);
            if (solicitacao.isPresent()) {
                // The request is saved with its existing number, the principal testada id and the
                // record code.
                solicitacaoAlvaraRepository.save(new SolicitacaoAlvara(solicitacao.get(), testadaPrincipal, cadastroGeral));
                saveLogSolicitacaoTestada(cadastroGeral, testada, solicitacao, testadaPrincipal);
            }
        }
    }

    /**
     * Each generic testada resolves its logradouro by code and is appended. Unlike segments, there
     * is no null guard, so the request must carry the list.
     */
    private void setTestadasGenericaToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        cadastroGeralPostElogeoDTO.getImobiliario().getTestadasGenericas().stream()
                .map(testadaGenerica -> {
                    Logradouro logradouro = logradouroService
                            .findByLogradouroAndCidadeEntidadePrincipal(testadaGenerica.getLogradouro().getCodigo())
                            .orElseThrow(() -> new EloValidationException(String.format("Logradouro %s da Testada Genérica não encontrado.", testadaGenerica.getLogradouro().getCodigo())));
                    return testadaGenerica.toEntity(logradouro);
                })
                .forEach(cadastroImobiliarioToSave.getTestadasGenericas()::add);
    }

    private void setSituacaoImobiliarioToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        // The caller has already checked that the request's situação is non-null. Only a missing
        // SituacaoImobiliario row can fail here.
        cadastroImobiliarioToSave.setSituacaoImobiliario(eloRequireNonNull(cadastroImobiliarioService.getEm()
                        .find(SituacaoImobiliario.class, cadastroGeralPostElogeoDTO.getImobiliario().getSituacao().getId()),
                String.format("Situação do Imobiliário %s não encontrada.", cadastroGeralPostElogeoDTO.getImobiliario().getSituacao().getId())));
    }

    private void setSegmentosToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos().stream()
                .map(segmento -> {
                    // The segment type is always required. Situação is resolved only when
                    // utilizaSituacaoSegmento returns TRUE; Boolean.TRUE.equals treats null as
                    // false, so the two-argument toEntity is used then.
                    final TipoSegmento tipoSegmento = eloRequireNonNull(cadastroImobiliarioService.getEm()
                                    .find(TipoSegmento.class, segmento.getTipo().getId()),
                            String.format("Tipo de Segmento %s não localizado.", segmento.getTipo().getId()));
                    if(Boolean.TRUE.equals(cadastroImobiliarioService.utilizaSituacaoSegmento())) {
                        final SituacaoSegmentoImob situacaoSegmentoImob = eloRequireNonNull(cadastroImobiliarioService.getEm()
                                        .find(SituacaoSegmentoImob.class, segmento.getSituacao().getId()),
                                String.format("Situação de Segmento %s não localizada.", segmento.getSituacao().getId()));
                        // Segments take the request code already replaced by the validated
                        // sequence.
                        return segmento.toEntity(cadastroGeralPostElogeoDTO.getCodigo(), tipoSegmento, situacaoSegmentoImob);
                    } else {
                        return segmento.toEntity(cadastroGeralPostElogeoDTO.getCodigo(), tipoSegmento);
                    }
                })
                .forEach(cadastroImobiliarioToSave.getSegmentos()::add);
    }

    private void setLoteamentoToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        // The loteamento is keyed by (distrito, setor, code). The service may return null, which
        // is wrapped in an Optional so that a miss reports all three codes.
        cadastroImobiliarioToSave.setLoteamento(Optional.ofNullable(loteamentoService.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento().getCodigo()))
                .orElseThrow(() -> new EloValidationException(String.format("Loteamento %s do Distrito %s e Setor %s não localizado.",
                        cadastroGeralPostElogeoDTO.getImobiliario().getLoteamento().getCodigo(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor())
                ))
        );
    }

    private void setCondominioToSave(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadastroImobiliarioToSave) {
        // Same lookup shape as loteamento: a condomínio code is valid only under the request's
        // distrito and setor.
        cadastroImobiliarioToSave.setCondominio(Optional.ofNullable(condominioService.findBySetorDistritoDistritoAndSetorSetorAndCondominio(
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getCondominio().getCodigo()))
                .orElseThrow(() -> new EloValidationException(String.format("Condomínio %s do Distrito %s e Setor %s não localizado.",
                        cadastroGeralPostElogeoDTO.getImobiliario().getCondominio().getCodigo(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostElogeoDTO.getImobiliario().getSetor())
                ))
        );
    }

    private void saveLogSolicitacaoTestada(Long cadastroGeral, CadastroImobiliarioTestada testada, Optional<Long> solicitacao, Long testadaPrincipal) {
        // Records the old section id, the new principal id and the request number. Callers pass
        // only a present Optional, so orElseThrow never fires here.
        SolicitacaoTestadaLog log = new SolicitacaoTestadaLog();
        log.setTipoCadastro(TipoCadastro.IMOBILIARIO.getValue());
        log.setCadastroGeral(cadastroGeral);
        log.setIdTestadaNova(testadaPrincipal);
        log.setIdTestadaAntiga(testada.getIdLogradouroTestada());
        log.setNumeroSolicitacaoAlvara(solicitacao.orElseThrow());
        solicitacaoTestadaLogRepository.save(log);
    }

    // Testadas do cadastro atual que não constam mais na requisição
    private List<CadastroImobiliarioTestada> separarTestadasRemovidas(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO, CadastroImobiliario cadImobiliario) {
        // A stored testada's section id is compared with each request section id. Stored 10 and 11
        // against request [10] give [11]; an empty request list marks every stored testada as
        // removed.
        return cadImobiliario.getTestadas().stream()
                .filter(testada -> cadastroGeralPostElogeoDTO.getImobiliarioTestadas().stream()
                        .noneMatch(cadTestada -> cadTestada.getSecaoId().equals(testada.getIdLogradouroTestada())))
                .collect(Collectors.toList());
    }

    /**
     * Stored testada entities are reused for every section id the request still lists, so their
     * rows are kept. A new one is built for each request section that matched no stored testada,
     * whether or not other sections matched.
     */
    private void adicionarTestadasASalvar(CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO,
                                          CadastroImobiliario cadastroImobiliarioToSave,
                                          CadastroImobiliario cadastroImobiliarioOriginal) {
        // Without a stored record, nothing can be reused, so every request section goes through
        // the build step below.
        if (Objects.nonNull(cadastroImobiliarioOriginal)) {
            // Reused entities are added in request order. A section id that appears twice in the
            // request adds the same stored entity twice.
            cadastroGeralPostElogeoDTO.getImobiliarioTestadas()
                    .forEach(testadaGeo -> cadastroImobiliarioOriginal.getTestadas().stream()
                            .filter(testada -> testadaGeo.getSecaoId().equals(testada.getIdLogradouroTestada()))
                            .forEach(cadastroImobiliarioToSave.getTestadas()::add));
        }

        // Request testadas that matched no stored testada above are built from the request.
        cadastroGeralPostElogeoDTO.getImobiliarioTestadas().stream()
                .filter(testada -> Objects.isNull(cadastroImobiliarioOriginal) || cadastroImobiliarioOriginal.getTestadas().stream()
                        .noneMatch(original -> testada.getSecaoId().equals(original.getIdLogradouroTestada())))
                .map(testada -> {
                    // The section is loaded by the request's section id. One that is not in the
                    // database stops the whole save.
                    final LogradouroTestada logradouroTestada =
                            eloRequireNonNull(cadastroImobiliarioService.getEm().find(LogradouroTestada.class, testada.getSecaoId()),
                                    String.format("Seção %s da Testada não localizada.", testada.getSecaoId()));
                    return testada.toEntity(logradouroTestada);
                })
                .forEach(cadastroImobiliarioToSave.getTestadas()::add);
    }

    private CadastroImobiliario prepareElogeoToSave(CadastroImobiliario cadastroImobiliarioToSave, Boolean novoCadastro, CadastroGeralPostElogeoDTO cadastroGeralPostElogeoDTO) {
        // Only updates whose entity carries a record code are merged; everything else is saved as
        // built.
        if (!novoCadastro && cadastroImobiliarioToSave.getCadastroGeral() != null) {
            final CadastroImobiliario cadastroImobiliarioFound =
                    Optional.ofNullable(cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroImobiliarioToSave.getCadastroGeral()))
                            .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado", cadastroImobiliarioToSave.getCadastroGeral())));
            // Remove o boletim dos segmentos que não vieram na requisição
            cadastroImobiliarioFound.getSegmentos().forEach(segmento -> {
                // Example: stored segments with sequences 1, 2 and 3 against request segments 1
                // and 3 delete the boletim of segment 2. A request with no segments deletes the
                // boletins of every stored segment.
                if (Optional.ofNullable(cadastroGeralPostElogeoDTO.getImobiliario().getSegmentos()).orElse(List.of()).stream()
                        .noneMatch(v -> segmento.getSequencia().equals(v.getSequencia()))) {
                    boletimImobiliarioSegmentoService.deleteByIdImobiliarioSegmento(segmento.getId());
                }
            });
            // mergeElogeo on the freshly loaded stored record supplies the entity that is actually
            // saved, so its identity and the stored collections carry over.
            return cadastroImobiliarioFound.mergeElogeo(cadastroImobiliarioToSave);
        }
        return cadastroImobiliarioToSave;
    }

    /**
     * Unlike findByCadastroGeralElogeoDTO, a missing record does not throw. It is reported as a
     * flag on the DTO, checked for type IMOBILIARIO only.
     */
    public CadastroGeralExistsElogeoDTO exists(Long cadastroGeral) {
        CadastroGeralExistsElogeoDTO dto = new CadastroGeralExistsElogeoDTO();
        dto.setCadastroLocalizado(cadastroGeralService.exists(TipoCadastro.IMOBILIARIO, cadastroGeral));
        return dto;
    }
}
