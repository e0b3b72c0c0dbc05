/*
 * Tracks DMS delivery cards and the payments that settle them. registerEntrega validates a
 * delivery and stores a card in ABERTO status with nothing paid. Later, findControleEntregaDms
 * picks which open or partly paid card for a registration and competence month should receive a
 * batch payment, with separate matching rules for payments from instalment systems.
 * generateMovimentacaoPagamento then adds to the paid total, recomputes the status and appends a
 * payment row, and the beforeSave override gives new payment rows their sequence ids. The two
 * public has... methods report whether any unfinished card exists for a registration or for a
 * person.
 */
package br.com.ralronex.tributos.service.controleentregadms;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.controleentregadms.ControleEntregaDms;
import br.com.ralronex.tributos.domain.controleentregadms.ControleEntregaDmsPagamento;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.dto.controleentregadms.ControleEntregaDmsDTO;
import br.com.ralronex.tributos.enums.EntregaDmsStatusPagamentoEnum;
import br.com.ralronex.tributos.repository.controleentregadms.ControleEntregaDmsRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ControleEntregaDmsService extends CrudService<ControleEntregaDms, Long> {

    private ControleEntregaDmsRepository repository;

    private CadastroGeralService cadastroGeralService;

    /**
     * Shared sequence cache, handed to EloSequenceGenerator whenever a payment row without an id
     * is being saved.
     */
    private final EloSequenceCache eloSequenceCache;

    /**
     * Generating-system codes treated as instalment payments; the check is an exact string match,
     * so "13" without its leading zero would not match "013".
     */
    private static final List<String> ID_SISTEMAS_ORIGEM_PARCELAMENTO = List.of(
            "013",
            "021",
            "024",
            "025",
            "029",
            "030",
            "046",
            "047");

    /**
     * The parent hook runs first. Afterwards each payment without getId gets sequence values,
     * while payments that already have one keep it.
     */
    @Override
    protected void beforeSave(ControleEntregaDms entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        // Rows built by buildRegistroPagamento never have an id set, so this is the point where
        // payments added in generateMovimentacaoPagamento get one.
        entity.getControleEntregaDmsPagamentos().forEach(this::applyIdIfNotExists);
    }

    private void applyIdIfNotExists(ControleEntregaDmsPagamento entity) {
        if (Objects.isNull(entity.getId())) {
            // The JPA EntityManagerFactory is unwrapped to Hibernate's SessionFactoryImplementor
            // because the generator takes a Hibernate SessionFactory together with the cache.
            EloSequenceGenerator.attrNextValues(
                    entity,
                    (SessionFactory) this.getEm().getEntityManagerFactory()
                            .unwrap(SessionFactoryImplementor.class),
                    this.eloSequenceCache
            );
        }
    }


    /**
     * Registra uma nova entrega de DMS pelo usuário.
     * Esta funcionalidade não envolve a verificação em arquivos de baixa em lote de recolhimentos,
     * ela irá apenas criar o card de monitoramento para acompanhamento da entrega.
     */
    public void registerEntrega(ControleEntregaDmsDTO dto) {
        // The checks run in this order and each may throw, so no card is built or saved unless the
        // DMS is new, the registration lookup passes and the value is positive.
        validateDuplicidade(dto.getIdDms());
        validateCadastroGeral(dto.getIdCadastroGeralIss());
        validateValorDms(dto.getValorDms());

        ControleEntregaDms entidade = buildEntregaEmAberto(dto);
        this.repository.save(entidade);
    }


    private void validateDuplicidade(Long idDms) {
        if (this.repository.existsByIdDms(idDms)) {
            throw new EloValidationException("Entrega já registrada para esta DMS.");
        }
    }

    private void validateCadastroGeral(Long idCadastro) {
        // The lookup result is discarded; this check stops registration only if
        // findByCadastroGeralISS itself throws.
        this.cadastroGeralService.findByCadastroGeralISS(idCadastro);
    }

    private void validateValorDms(BigDecimal valorDms) {
        // compareTo is used rather than equals, so 0 and 0.00 are both rejected, as are null and
        // negative values.
        if (valorDms == null || valorDms.compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException("O valor da DMS deve ser maior que zero.");
        }
    }


    private ControleEntregaDms buildEntregaEmAberto(ControleEntregaDmsDTO dto) {

        var entity = new ControleEntregaDms();
        entity.setIdDms(dto.getIdDms());
        entity.setMesCompetencia(dto.getMesCompetencia());
        entity.setAnoCompetencia(dto.getAnoCompetencia());
        entity.setIdCadastroGeralIss(dto.getIdCadastroGeralIss());
        entity.setGuiaRecolhimento(dto.getGuiaRecolhimento());
        entity.setDataVencimento(dto.getDataVencimento());
        // Missing delivery date and user default to today and to the user from SecurityUtils.
        entity.setDataEntrega(Optional.ofNullable(dto.getDataEntrega()).orElse(LocalDate.now()));
        entity.setUsuarioEntrega(Optional.ofNullable(dto.getUsuarioEntrega()).orElse(SecurityUtils.getUserAise()));
        entity.setValorDms(dto.getValorDms());
        // Starting the paid total at zero lets updateValorPago add to it directly, and ABERTO
        // makes the card eligible in getEntregasElegiveis.
        entity.setValorPago(BigDecimal.ZERO);
        entity.setCpfCnpj(dto.getCpfCnpj());
        entity.setStatusPagamento(EntregaDmsStatusPagamentoEnum.ABERTO);
        return entity;
    }

    /**
     * Localiza o card de monitoramento (entrega de DMS) que deve receber a baixa de pagamento.
     */
    public Optional<ControleEntregaDms> findControleEntregaDms(TipoCadastro tipoCadastro,
                                                               Long cadastroGeral,
                                                               Long anoReferencia,
                                                               Long mesReferencia,
                                                               BigDecimal valorPago,
                                                               String sistemaGerador) {

        var isParcelado = isOrigemParcelamento(sistemaGerador);

        // Gives an empty Optional when no registration matches or no eligible card fits the
        // amount; the month is passed before the year, matching getEntregasElegiveis.
        return this.cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastroGeral)
                .map(cadastro -> getEntregasElegiveis(
                        cadastro.getCadastroGeralISS(),
                        mesReferencia,
                        anoReferencia))
                .flatMap(entregas -> selectEntrega(entregas, valorPago, isParcelado)); // isParcelado para Recolhido Parcelado

    }

    /**
     * Verifica se o recolhimento tem origem em Parcelamento (Parcelado).
     */
    private Boolean isOrigemParcelamento(String sistemaGerador) {
        // A null system code counts as not from an instalment system.
        return sistemaGerador != null && ID_SISTEMAS_ORIGEM_PARCELAMENTO.contains(sistemaGerador);
    }

    private List<ControleEntregaDms> getEntregasElegiveis(Long idCadastroGeralIss,
                                                          Long mes,
                                                          Long ano) {
        // Only ABERTO and PARCIAL cards are returned, so a card marked CONCLUIDO never receives
        // another payment.
        return this.repository
                .findByIdCadastroGeralIssAndMesCompetenciaAndAnoCompetenciaAndStatusPagamentoIn(
                        idCadastroGeralIss,
                        mes,
                        ano,
                        List.of(EntregaDmsStatusPagamentoEnum.ABERTO,
                                EntregaDmsStatusPagamentoEnum.PARCIAL));
    }

    private Optional<ControleEntregaDms> selectEntrega(List<ControleEntregaDms> entregas,
                                                       BigDecimal valorPago,
                                                       Boolean isParcelado) {
        if (entregas.isEmpty()) {
            return Optional.empty();
        }

        return isParcelado
                ? selectEntregaParcelada(entregas, valorPago)
                : selectEntregaIntegral(entregas, valorPago);
    }

    /**
     * Keeps only cards whose DMS value is strictly greater than the payment and picks the smallest
     * gap: with cards of 100, 250 and 400 and a payment of 200, the gaps are 50 and 200, so 250 is
     * chosen; a payment equal to a card value matches nothing.
     */
    private Optional<ControleEntregaDms> selectEntregaParcelada(List<ControleEntregaDms> entregas,
                                                                BigDecimal valorPago) {
        return entregas.stream()
                .filter(e -> e.getValorDms().compareTo(valorPago) > 0)
                .min(Comparator.comparing(e -> e.getValorDms().subtract(valorPago)));
    }

    /**
     * With cards of 100, 250 and 400: a payment of 250 matches 250 exactly; 300 has no exact match
     * and picks 250, the largest value below it; 500 picks 400; 50 finds nothing and returns
     * empty.
     */
    private Optional<ControleEntregaDms> selectEntregaIntegral(List<ControleEntregaDms> entregas,
                                                               BigDecimal valorPago) {
        // Primeiro tenta encontrar um valor exatamente igual
        return entregas.stream()
                .filter(e -> e.getValorDms().compareTo(valorPago) == 0)
                .findFirst()
                .or(() ->
                        // Se não encontrar, tenta o maior valor menor que o pago
                        entregas.stream()
                                .filter(e -> e.getValorDms().compareTo(valorPago) < 0)
                                .max(Comparator.comparing(ControleEntregaDms::getValorDms)));
    }

    /**
     * Quando um recolhimento do card de controle é identificado via baixas em lote, essa rotina deve ser chamada para carregar o card com informações de pagamento.
     */
    public void generateMovimentacaoPagamento(ControleEntregaDms entrega,
                                              BaixaAutomaticaDetalheId baixaId,
                                              BigDecimal valorPago) {

        // The total must be updated before the status, because updateStatusPagamento reads the new
        // total.
        updateValorPago(entrega, valorPago);
        updateStatusPagamento(entrega);

        ControleEntregaDmsPagamento pagamento = buildRegistroPagamento(entrega, baixaId, valorPago);

        entrega.getControleEntregaDmsPagamentos().add(pagamento);

        // The new payment row is saved with its card in a single save call, which is given a null
        // Authentication.
        save(entrega, null);
    }

    private void updateValorPago(ControleEntregaDms entrega, BigDecimal valorPago) {
        // The card's paid total must be non-null; cards created by registerEntrega start at zero.
        var novoValor = entrega.getValorPago().add(valorPago);
        entrega.setValorPago(novoValor);
    }

    private void updateStatusPagamento(ControleEntregaDms entrega) {
        // For a DMS of 1000, a payment of 600 gives PARCIAL, and a second payment of 400 brings
        // the total to 1000 and gives CONCLUIDO; overpayment also counts as CONCLUIDO.
        boolean quitado = entrega.getValorPago()
                .compareTo(entrega.getValorDms()) >= 0;

        entrega.setStatusPagamento(
                quitado
                        ? EntregaDmsStatusPagamentoEnum.CONCLUIDO
                        : EntregaDmsStatusPagamentoEnum.PARCIAL);
    }

    private ControleEntregaDmsPagamento buildRegistroPagamento(ControleEntregaDms entrega,
                                                               BaixaAutomaticaDetalheId baixaId,
                                                               BigDecimal valorPago) {

        var movimento = new ControleEntregaDmsPagamento();
        movimento.setControleEntregaDms(entrega);
        // The batch key fields come from BaixaAutomaticaDetalheId, with its exercicio stored as
        // exercicioLote; the settlement date is the day of processing.
        movimento.setEntidade(baixaId.getEntidade());
        movimento.setLote(baixaId.getLote());
        movimento.setExercicioLote(baixaId.getExercicio());
        movimento.setSequenciaArquivo(baixaId.getSequenciaArquivo());
        movimento.setValorPago(valorPago);
        movimento.setDataBaixa(LocalDate.now());
        return movimento;
    }

    public Boolean hasControleEntregaDmsPendenteAndVencidoByCadastro(Long idCadastro) {
        CadastroGeral cadastro = this.cadastroGeralService.findOne(idCadastro);
        // Only MOBILIARIO and AVULSO registrations with an ISS id are checked; any other
        // registration returns FALSE without a query.
        boolean isTipoValido = TipoCadastro.MOBILIARIO.equals(cadastro.getTipoCadastro()) || TipoCadastro.AVULSO.equals(cadastro.getTipoCadastro());

        if (isTipoValido && cadastro.getCadastroGeralISS() != null) {
            return hasControleEntregaDmsPendenteAndVencidoByCadastroGeralIss(Collections.singletonList(cadastro.getCadastroGeralISS()));
        }

        return Boolean.FALSE;
    }

    public Boolean hasControleEntregaDmsPendenteAndVencidoByContribuinte(Long codigoPessoa) {
        List<Long> idsCadastroIss = this.cadastroGeralService.getIdsCadastroGeralIssByPessoaAndTiposCadastro(codigoPessoa, List.of(TipoCadastro.MOBILIARIO, TipoCadastro.AVULSO));

        // A person with no MOBILIARIO or AVULSO ISS registration gets FALSE without a repository
        // call.
        return idsCadastroIss.isEmpty() ? Boolean.FALSE : hasControleEntregaDmsPendenteAndVencidoByCadastroGeralIss(idsCadastroIss);
    }

    private Boolean hasControleEntregaDmsPendenteAndVencidoByCadastroGeralIss(List<Long> idsCadastroIss) {
        LocalDate today = LocalDate.now();
        // Counts cards whose status is anything but CONCLUIDO and whose due date is strictly after
        // today, so a card due today is not counted.
        return repository.existsByCadastroGeralIssInAndStatusPagamentoNotAndDataVencimentoAfter(
                idsCadastroIss,
                EntregaDmsStatusPagamentoEnum.CONCLUIDO,
                today
        );
    }
}
