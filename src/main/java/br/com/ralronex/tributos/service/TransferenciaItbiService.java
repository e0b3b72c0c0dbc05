/*
 * Transfers property ownership after an ITBI declaration, either automatically for every ITBI
 * debit settled by a payment or manually for one ITBI id. Each entry point calls usaAise to choose
 * a path. On the AISE side, the automatic path runs the simple transfereItbi and the manual path
 * hands the id to aiseItbiService. The OXY path, transfereItbiOxy, checks the ITBI parameter and
 * payment, moves the ATUAL owners onto the main CadastroGeral and writes an observation. It then
 * optionally repeats this for englobado registrations or same-inscription units, and finally marks
 * the ITBI as transferred. Changes are saved through cadastroGeralService.save several times, all
 * within the caller's transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoProprietarioItbi;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.repository.ImobiliarioItbiRepository;
import br.com.ralronex.tributos.service.ws.AiseItbiService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.util.Objects.nonNull;

@Service
@RequiredArgsConstructor
public class TransferenciaItbiService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransferenciaItbiService.class);
    private final PagamentoService pagamentoService;
    private final ItbiService itbiService;
    private final CadastroGeralObservacaoService cadastroGeralObservacaoService;
    private final CadastroGeralService cadastroGeralService;
    private final ProprietarioService proprietarioService;
    private final ImobiliarioItbiRepository imobiliarioItbiRepository;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final VinculoService vinculoService;
    private final AiseItbiService aiseItbiService;
    private final FeatureToggleClient featureToggleClient;
    private final ConfigurableEnvironment environment;

    /**
     * Picks the AISE path when running on-premise, without querying the toggle client. Otherwise
     * it picks AISE only when the TRANSFERENCIA_ITBI_OXY toggle is disabled for the tenant under
     * the OXY_TRIBUTOS module.
     */
    private boolean usaAise() {
        // Em ambiente on-premise sempre usa o AISE
        return AmbienteUtils.isOnPremiseEnvironment(environment) ||
                // Flag ativa → OXY; flag desativada → AISE
                !featureToggleClient.isFeatureEnabledByTenant(
                        Modulo.OXY_TRIBUTOS,
                        FeatureToggleEnum.TRANSFERENCIA_ITBI_OXY.name()
                );
    }

    @Transactional
    public void validaTransferenciaItbi(Pagamento pagamento) {
        LOGGER.debug("Verificando transferência de ITBI do pagamento {}/{}", pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
        List<DebitoIdDTO> debitosId = pagamentoService.findIdDebitoItbiListByPagamento(pagamento);
        if (!debitosId.isEmpty()) {
            LOGGER.info("Encontrados {} débitos para o pagamento {}/{}", debitosId.size(), pagamento.getId().getPagamento(), pagamento.getId().getExercicioPagamento());
            debitosId.forEach(debito -> LOGGER.debug("-> {}", debito));
            var imobiliarioItbis = debitosId.stream()
                    .map(itbiService::findImobiliarioItbiByDebito)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            LOGGER.info("Encontrados {} ITBIs para transferência", imobiliarioItbis.size());

            // The path is resolved once per payment, so every ITBI of the same payment goes
            // through the same implementation.
            boolean useAise = usaAise();
            imobiliarioItbis.forEach(imobiliarioItbi -> {
                LOGGER.info("Processando ITBI {}/{} do cadastro {}", imobiliarioItbi.getCodigoItbi(), imobiliarioItbi.getExercicio(), imobiliarioItbi.getCadastroGeral());
                Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(imobiliarioItbi.getTipoCadastro(), imobiliarioItbi.getCadastroGeral());
                if (cadastroGeral.isPresent()) {
                    LOGGER.info("Identificado cadastro {} com id {}", cadastroGeral.get().getCadastroGeral(), cadastroGeral.get().getId());
                    if (useAise) {
                        transfereItbi(imobiliarioItbi, cadastroGeral.get(), "SISTEMA");
                    } else {
                        transfereItbiOxy(imobiliarioItbi, cadastroGeral.get(), "SISTEMA");
                    }
                } else {
                    // An empty lookup is reported as a logically deleted registration. The ITBI is
                    // left in its current situation.
                    LOGGER.info(String.format("Não foi possível efetuar a transferência do ITBI(%s) devido ao cadastro geral %s estar em exclusão lógica.",
                            imobiliarioItbi.getId(), imobiliarioItbi.getCadastroGeral()));
                }
            });
        }
    }

    /**
     * Transferência manual de um ITBI.
     * Respeita o mesmo padrão da transferência automática: AISE quando flag desligada, OXY quando flag ativada.
     */
    @Transactional
    public void transferirManual(Long idItbi, String usuario) {
        // Unlike the automatic flow, the OXY branch fails with EloValidationException when the
        // CadastroGeral is missing instead of skipping. The AISE branch passes only the id and the
        // user along.
        if (usaAise()) {
            LOGGER.info("[TRANSFERENCIA-ITBI] Transferindo via AISE (manual): itbiId={}", idItbi);
            aiseItbiService.transferir(idItbi, usuario);
        } else {
            LOGGER.info("[TRANSFERENCIA-ITBI] Transferindo via OXY (manual): itbiId={}", idItbi);
            ImobiliarioItbi itbi = itbiService.findImobiliarioItbiById(idItbi);

            CadastroGeral cadastroGeral = cadastroGeralService
                    .findByTipoCadastroAndCadastroGeral(itbi.getTipoCadastro(), itbi.getCadastroGeral())
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Cadastro Geral não encontrado para Tipo Cadastro [%s] Cadastro [%d].",
                                    itbi.getTipoCadastro(), itbi.getCadastroGeral())));

            transfereItbiOxy(itbi, cadastroGeral, usuario);
        }
    }

    /**
     * The AISE-mode automatic transfer does no parameter or payment check and no englobado or unit
     * replication. The observation is written and saved before the owners are replaced with the
     * ATUAL entries, and then the ITBI is marked as transferred.
     */
    private void transfereItbi(ImobiliarioItbi imobiliarioItbi, CadastroGeral cadastroGeral, String usuario) {
        List<ProprietarioItbi> proprietariosAtuais = imobiliarioItbi.getProprietarios().stream().filter(proprietarioItbi -> TipoProprietarioItbi.ATUAL.equals(proprietarioItbi.getId().getTipoProprietarioItbi())).collect(Collectors.toList());
        LOGGER.info("Transferindo ITBI número {}/{} do cadastro geral {} com id {}", imobiliarioItbi.getCodigoItbi(), imobiliarioItbi.getExercicio(), imobiliarioItbi.getCadastroGeral(), cadastroGeral.getId());
        atualizaObservacao(cadastroGeral, imobiliarioItbi, usuario);
        proprietarioService.atualizaProprietarios(cadastroGeral, proprietariosAtuais);
        itbiService.atualizaSituacaoItbiParaTransferido(imobiliarioItbi);
    }

    /**
     * Transfere proprietários para um CadastroGeral, respeitando o flag TRANSFERE_SOMENTE_RESPONSAVEL do ParametroItbi.
     * Quando flag ativo: mantém o principal antigo e adiciona compradores como corresponsáveis.
     * Quando flag inativo: atualiza a lista de proprietários com os compradores.
     */
    private void transfereProprietariosParaCadastro(CadastroGeral cadastroGeral,
                                                    List<ProprietarioItbi> compradores,
                                                    ParametroItbi parametroItbi) {
        // Replaces englobamento proxies before the owner list is changed and saved. Registrations
        // that are not CadastroImobiliario pass through unchanged.
        inicializaEnglobamentoParaValidacao(cadastroGeral);

        if (Boolean.TRUE.equals(parametroItbi.getTransfereSomenteResponsavel())) {
            LOGGER.debug("[TRANSFERENCIA-ITBI-OXY] Modo corresponsável: removendo proprietários não principais antigos e adicionando {} novos", compradores.size());
            // Keeps only the principal owners and then appends every buyer as a zero-percent,
            // non-principal CORESPONSAVEL. For example, owners A (principal) and B with buyers C
            // and D end as A, C and D, where C's and D's coResponsavelPrincipal copies their ITBI
            // principal flag.
            cadastroGeral.getProprietarios().removeIf(p -> !p.isPrincipal());

            Vinculo vinculoCoresponsavel = vinculoService.findVinculoByTipoVinculo(TipoVinculo.CORESPONSAVEL);

            compradores.forEach(comprador -> {
                Proprietario novoProprietario = new Proprietario();
                novoProprietario.setPessoa(comprador.getId().getPessoa());
                novoProprietario.setCadastroGeral(cadastroGeral);
                novoProprietario.setVinculo(vinculoCoresponsavel);
                novoProprietario.setPercentual(BigDecimal.ZERO);
                novoProprietario.setPrincipal(Boolean.FALSE);
                novoProprietario.setCoResponsavelPrincipal(comprador.getPrincipal());
                cadastroGeral.getProprietarios().add(novoProprietario);
            });

            // Persistence happens here only in the co-responsible branch. The else branch leaves
            // everything to proprietarioService.atualizaProprietarios.
            cadastroGeralService.save(cadastroGeral, null);
        } else {
            proprietarioService.atualizaProprietarios(cadastroGeral, compradores);
        }
    }

    /**
     * Replica a transferência para todos os cadastros com a mesma inscrição.
     */
    private void replicaParaUnidades(ImobiliarioItbi itbi, List<ProprietarioItbi> compradores,
                                     ParametroItbi parametroItbi, String usuario) {
        // Returns silently when the ITBI's registration has no CadastroImobiliario, so no unit is
        // touched.
        CadastroImobiliario cadastroImobiliario = cadastroImobiliarioService
                .findByTipoCadastroAndCadastroGeral(itbi.getTipoCadastro(), itbi.getCadastroGeral());
        if (cadastroImobiliario == null) {
            return;
        }

        List<CadastroImobiliario> unidades = cadastroImobiliarioService
                .findCadastrosMesmaInscricaoParaTransferenciaItbi(cadastroImobiliario);

        LOGGER.debug("[TRANSFERENCIA-ITBI-OXY] Replicando transferência para {} unidades da mesma inscrição", unidades.size());

        // Each unit gets the same owner transfer and transfer observation as the main
        // registration. Units with no matching CadastroGeral are skipped without error.
        unidades.forEach(unidade ->
                cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                        unidade.getTipoCadastro(), unidade.getCadastroGeral()
                ).ifPresent(cg -> {
                    transfereProprietariosParaCadastro(cg, compradores, parametroItbi);
                    atualizaObservacao(cg, itbi, usuario);
                })
        );
    }

    /**
     * Every validation comes before any change. This means a missing parameter or an unpaid debit
     * aborts the transfer without touching owners or observations.
     */
    private void transfereItbiOxy(ImobiliarioItbi itbi, CadastroGeral cadastroGeral, String usuario) {
        Long idItbi = itbi.getId();
        LOGGER.info("[TRANSFERENCIA-ITBI-OXY] Iniciando transferência do ITBI id={}", idItbi);

        // 1. Busca o parâmetro do ITBI
        ParametroItbi parametroItbi = Optional.ofNullable(itbi.getParametroItbi())
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não é possível transferir o imóvel do Tipo Cadastro [%s] Cadastro Geral [%d], pois não há parâmetro de ITBI configurado.",
                                itbi.getTipoCadastro(), itbi.getCadastroGeral())));

        // 2. Valida se o pagamento foi realizado ou isenção
        boolean itbiIsento = itbi.getTipoItbi() != null && itbi.getTipoItbi().isIsencao();
        // An exempt ITBI counts as paid and skips the repository query. Otherwise the ITBI counts
        // as paid when the query for its single id returns at least one row.
        boolean itbiPago = itbiIsento || !imobiliarioItbiRepository.findIdItbiPagoById(List.of(itbi.getId())).isEmpty();

        LOGGER.debug("[TRANSFERENCIA-ITBI-OXY] ITBI id={} pago={}, isento={}, transfereSemPagamento={}",
                idItbi, itbiPago, itbiIsento, parametroItbi.getTransfereSemPagamento());

        // Unpaid with TransfereSemPagamento true continues. Unpaid with the flag false or null
        // throws. Paid or exempt always continues.
        if (!itbiPago && !Boolean.TRUE.equals(parametroItbi.getTransfereSemPagamento())) {
            throw new EloValidationException(
                    String.format("Não é possível transferir o imóvel do Tipo Cadastro [%s] Cadastro Geral [%d], pois o débito ainda não foi pago.",
                            itbi.getTipoCadastro(), itbi.getCadastroGeral()));
        }

        // 3. Coleta proprietários compradores
        var compradores = itbi.getProprietarios().stream()
                .filter(p -> TipoProprietarioItbi.ATUAL.equals(p.getId().getTipoProprietarioItbi()))
                .collect(Collectors.toList());

        // Buyers are the ATUAL-type entries. The observation text from atualizaObservacao instead
        // lists the names of the COMPRADOR-type entries.
        LOGGER.debug("[TRANSFERENCIA-ITBI-OXY] Transferindo proprietários do cadastro {}/{} — {} compradores",
                itbi.getTipoCadastro(), itbi.getCadastroGeral(), compradores.size());

        // 4. Transfere proprietários para o cadastro geral principal
        transfereProprietariosParaCadastro(cadastroGeral, compradores, parametroItbi);
        atualizaObservacao(cadastroGeral, itbi, usuario);

        // 5. Transfere englobados, se configurado
        if (Boolean.TRUE.equals(parametroItbi.getTransfereUnidadesEnglobadas()) && possuiEnglobados(itbi)) {
            // Englobado transfer and unit replication are exclusive. When both flags are on and
            // the ITBI has englobados, only the englobados are processed. Unit replication
            // additionally requires an IMOBILIARIO registration.
            transfereEnglobados(itbi, cadastroGeral, compradores, parametroItbi, usuario);
        }
        // 6. Replica para todas unidades da mesma inscrição
        else if (Boolean.TRUE.equals(parametroItbi.getTransfereTodasUnidades())
                && TipoCadastro.IMOBILIARIO.equals(itbi.getTipoCadastro())) {
            replicaParaUnidades(itbi, compradores, parametroItbi, usuario);
        }

        // 7. Marca como transferido
        itbiService.atualizaSituacaoItbiParaTransferido(itbi);
        // Reached only after every step above has finished without throwing.
        LOGGER.info("[TRANSFERENCIA-ITBI-OXY] ITBI id={} marcado como TRANSFERIDO com sucesso", idItbi);
    }

    /**
     * A non-empty englobado list is ignored unless the ITBI's registration type is IMOBILIARIO.
     */
    private boolean possuiEnglobados(ImobiliarioItbi itbi) {
        return !itbi.getEnglobados().isEmpty()
                && TipoCadastro.IMOBILIARIO.equals(itbi.getTipoCadastro());
    }

    /**
     * Desproxifica as associações de englobamento do CadastroImobiliario atual.
     */
    private void inicializaEnglobamentoParaValidacao(CadastroGeral cadastroGeral) {
        // Works on the unproxied object, so a Hibernate proxy of a CadastroImobiliario is still
        // recognised by the instanceof pattern.
        Object cadastroDesproxificado = Hibernate.unproxy(cadastroGeral);
        if (!(cadastroDesproxificado instanceof CadastroImobiliario cadastroImobiliario)) {
            return;
        }

        CadastroImobiliarioEnglobado cadastroEnglobadoOrigem = cadastroImobiliario.getCadastroEnglobadoOrigem();
        if (nonNull(cadastroEnglobadoOrigem) && nonNull(cadastroEnglobadoOrigem.getCadastroOrigem())) {
            // Swaps the origin registration and each englobado registration for their real
            // instances, so later reads and saves work on concrete CadastroImobiliario objects.
            // Null links are left as they are.
            cadastroEnglobadoOrigem.setCadastroOrigem((CadastroImobiliario) Hibernate.unproxy(cadastroEnglobadoOrigem.getCadastroOrigem()));
        }

        cadastroImobiliario.getCadastrosEnglobados().forEach(cadastroImobiliarioEnglobado -> {
            if (nonNull(cadastroImobiliarioEnglobado.getCadastroEnglobado())) {
                cadastroImobiliarioEnglobado.setCadastroEnglobado((CadastroImobiliario) Hibernate.unproxy(cadastroImobiliarioEnglobado.getCadastroEnglobado()));
            }
        });
    }

    /**
     * Transfere proprietários para os cadastros englobados (exceto o pai) da declaração.
     */
    private void transfereEnglobados(ImobiliarioItbi itbi, CadastroGeral cadastroGeralPai,
                                     List<ProprietarioItbi> compradores, ParametroItbi parametroItbi,
                                     String usuario) {
        // The parent gets only the englobamento observation here, because its owners and transfer
        // observation were already handled by the caller.
        LOGGER.info("[TRANSFERENCIA-ITBI-OXY] Transferindo {} cadastros englobados do ITBI id={}",
                itbi.getEnglobados().size(), itbi.getId());
        adicionaObservacaoEnglobamento(cadastroGeralPai, itbi, usuario);

        // Entries whose pai flag is null or false are processed. A missing registration throws
        // midway, after earlier englobados have already been changed.
        itbi.getEnglobados().stream().filter(englobado -> !Boolean.TRUE.equals(englobado.getPai())).forEach(englobado -> {
            CadastroGeral cadastroGeralEnglobado = cadastroGeralService
                    .findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, englobado.getCadastroGeral())
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Não é possível concluir a transferência englobada: cadastro %d não encontrado.",
                                    englobado.getCadastroGeral())));
            transfereProprietariosParaCadastro(cadastroGeralEnglobado, compradores, parametroItbi);
            atualizaObservacao(cadastroGeralEnglobado, itbi, usuario);
            // Each englobado ends with two observations, the transfer text and the englobamento
            // text, and each is saved separately.
            adicionaObservacaoEnglobamento(cadastroGeralEnglobado, itbi, usuario);
        });
    }

    /**
     * The text uses the declaration number and the ITBI's own registration code, which is the
     * parent of the englobamento. It appends one observation and saves immediately.
     */
    private void adicionaObservacaoEnglobamento(CadastroGeral cadastroGeral, ImobiliarioItbi itbi, String usuario) {
        String textoObservacao = String
                .format("TRANSFERÊNCIA REALIZADA PELA DECLARAÇÃO DE ITBI Nº %d, VINCULADA AO ENGLOBAMENTO DO CADASTRO %d.",
                itbi.getNumero(), itbi.getCadastroGeral());
        cadastroGeral.getObservacoes().add(
                cadastroGeralObservacaoService.geraObservacao(cadastroGeral, textoObservacao, usuario)
        );
        cadastroGeralService.save(cadastroGeral, null);
    }

    /**
     * Builds comma-separated name lists, with %n as the platform line separator. For example, for
     * cadastro 123 with sellers V1 and V2 and buyer C1, the text is "...CADASTRO 123,
     * PROPRIETÁRIO(S) ATUAL(IS):", a line break, "V1,V2", a line break, "PARA O(S)
     * COMPRADOR(ES):", a line break, and "C1.".
     */
    private void atualizaObservacao(CadastroGeral cadastroGeral, ImobiliarioItbi imobiliarioItbi, String usuario) {
        inicializaEnglobamentoParaValidacao(cadastroGeral);
        var vendedores = imobiliarioItbi.getProprietarios().stream()
                .filter(proprietarioItbi -> TipoProprietarioItbi.VENDEDOR.equals(proprietarioItbi.getId().getTipoProprietarioItbi()))
                .map(vendedor -> vendedor.getId().getPessoa().getNome()).collect(Collectors.joining(","));
        var compradores = imobiliarioItbi.getProprietarios().stream()
                .filter(proprietarioItbi -> TipoProprietarioItbi.COMPRADOR.equals(proprietarioItbi.getId().getTipoProprietarioItbi()))
                .map(comprador -> comprador.getId().getPessoa().getNome()).collect(Collectors.joining(","));
        String textoObservacao = String
                .format("TRANSFERÊNCIA DE PROPRIEDADE DO CADASTRO %d, PROPRIETÁRIO(S) ATUAL(IS):%n%s%nPARA O(S) COMPRADOR(ES):%n%s.",
                        cadastroGeral.getCadastroGeral(), vendedores, compradores);

        // Adicionar observação de isenções
        if (cadastroGeral.possuiIsencaoCadastrada()) {
            // An ITBI with no parameter, or one with a null flag, is treated as not keeping
            // exemptions. In that case they are removed.
            boolean mantemIsencoes = Optional.ofNullable(imobiliarioItbi.getParametroItbi())
                    .map(ParametroItbi::getMantemIsencoes).orElse(Boolean.FALSE);
            Long idIsencaoPadrao = 0L;
            // Lists the ids of the registration's exemption entries. The list is built before any
            // removal, so the text names what was there at transfer time.
            String isencoes = cadastroGeral.getCadastroGeralIsencoes().stream()
                    .map(isencao -> isencao.getId().toString()).collect(Collectors.joining(","));
            String acao = mantemIsencoes ? "MANTIDA(S)" : "RETIRADA(S)";
            String observacaoIsencao = String.format("%n%s ISENÇÃO(ÕES) (%s) CONFORME PROCESSO DE ITBI Nº NÚMERO ITBI (%s).",
                            acao, isencoes, imobiliarioItbi.getId());
            textoObservacao = textoObservacao.concat(observacaoIsencao);

            if (!mantemIsencoes) {
                // Removes only entries whose linked Isencao id is greater than 0. Entries whose id
                // is 0 or below survive even when exemptions are not kept.
                cadastroGeral.getCadastroGeralIsencoes().removeIf(cadastroGeralIsencao -> cadastroGeralIsencao.getIsencao().getId() > idIsencaoPadrao);
            }
        }

        // Appended after the exemption handling, so a single save stores both the new observation
        // and any removed exemptions.
        cadastroGeral.getObservacoes().add(cadastroGeralObservacaoService.geraObservacao(cadastroGeral, textoObservacao, usuario));
        cadastroGeralService.save(cadastroGeral, null);
    }
}
