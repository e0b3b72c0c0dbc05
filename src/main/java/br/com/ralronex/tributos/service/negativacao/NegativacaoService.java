/*
 * Builds and manages negativação records for a cadastro geral and its debits. criarNegativacao
 * turns a batch generation item into a Negativacao with pre-assigned ids, entity references and
 * one item per debit, and returns it without saving. Later calls cancel records, record
 * integration errors, mark debit installments and write observations onto each linked debit. The
 * situation field drives the lifecycle: only GERADA records are cancelled, and integration
 * failures move a record to ERRO_REGISTRO or ERRO_EXCLUSAO. Single-record lookups throw
 * EloValidationException for a missing id.
 */
package br.com.ralronex.tributos.service.negativacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.batch.lotenegativacao.geracaonegativacao.ItemGeracaoNegativacao;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.domain.negativacao.NegativacaoItem;
import br.com.ralronex.tributos.dto.negativacao.DebitosNegativacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoObservacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.negativacao.ConvenioNegativacaoRepository;
import br.com.ralronex.tributos.repository.negativacao.NegativacaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoObservacaoService;
import br.com.ralronex.tributos.util.PessoaCadastroUtils;

import com.google.common.base.Stopwatch;

import java.time.LocalDate;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@Slf4j
public class NegativacaoService extends CrudService<Negativacao, Long> {

    private NegativacaoRepository negativacaoRepository;

    private NegativacaoItemService negativacaoItemService;

    private final CadastroGeralRepository cadastroGeralRepository;

    private final PessoaRepository pessoaRepository;

    private final ConvenioNegativacaoRepository convenioNegativacaoRepository;

    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;

    private final DebitoParcelaRepository debitoParcelaRepository;

    private final ContextService contextService;

    private final EntityManagerFactory emf;

    private final EloSequenceCache eloSequenceCache;

    private final DebitoObservacaoService debitoObservacaoService;

    /**
     * CrudService.findByRsql applies the RSQL filter, and each entity is reduced to a summary DTO.
     */
    public Page<NegativacaoResumoDTO> findAll(String rsqlFilter, Pageable pageable) {
        return findByRsql(rsqlFilter, pageable).map(NegativacaoResumoDTO::from);
    }

    public NegativacaoResumoDTO findResumoById(Long id) {
        // A missing id becomes a validation error naming the id, not an empty result.
        return findById(id).map(NegativacaoResumoDTO::from)
				.orElseThrow(() -> new EloValidationException(String.format("Negativação '%d' não encontrada.", id)));
    }

    /**
     * The search is appended in parentheses with ";", which is RSQL AND, so it can only narrow the
     * result within this negativação. Id 7 with search "x==1" gives "negativacao.id==7;(x==1)". A
     * blank search keeps only the id condition.
     */
    public Page<DebitosNegativacaoDTO> findDebitosById(Long id, String search, Pageable pageable) {
        String rsql = "negativacao.id==" + id;
        if(StringUtils.isNotBlank(search)){
            if (!RsqlUtils.isParentesesBalanceados(search)) {
                throw new EloValidationException("Filtro de pesquisa inválido.");
            }
            rsql += ";(" + search + ")";
        }
        // The query runs over NegativacaoItem, so filter paths are relative to the item.
        return negativacaoItemService.findByRsql(rsql, pageable).map(DebitosNegativacaoDTO::from);
    }

    /**
     * Accepts no filter, unlike findDebitosById; the grouping comes from the repository query
     * behind NegativacaoItemService.
     */
    public Page<DebitosNegativacaoDTO> findDebitosAgrupadosById(Long id, Pageable pageable) {
        return negativacaoItemService.findAllAgrupadoByNegativacaoId(id, pageable);
    }

    /**
     * The caller must persist the returned Negativacao; its items are linked both ways through
     * setNegativacao and getItens. getReferenceById returns JPA references without loading rows,
     * so an unknown id fails only when the reference is first accessed.
     */
    public Negativacao criarNegativacao(ItemGeracaoNegativacao item) {
		log.debug("Iniciando criação da Negativação  do Item {}", item.getIdItem());
		Stopwatch stopwatchNegativacao = Stopwatch.createStarted();
		Stopwatch stopwatch = Stopwatch.createStarted();

        Negativacao negativacao = new Negativacao();
		// Ids are taken from the sequences immediately instead of at flush, so the unsaved entity
		// already carries them.
		getIdNegativacao(negativacao);
        CadastroGeral cadastroGeral = cadastroGeralRepository.getReferenceById(item.getIdCadastroGeral());
        Pessoa pessoa = this.pessoaRepository.getReferenceById(item.getPessoa());
		// The time logged here also covers the sequence assignment and the Pessoa reference, not
		// just the cadastro.
		log.debug("Busca do CadastroGeral Id {} levou - {}", item.getIdCadastroGeral(), stopwatch);
        negativacao.setConvenioNegativacao(convenioNegativacaoRepository.getReferenceById(item.getIdConvenioNegativacao()));
        negativacao.setCadastroGeral(cadastroGeral);
        negativacao.setPessoa(pessoa);
        negativacao.setDataCriacao(LocalDate.now());
        negativacao.setUsuarioCriacao(SecurityUtils.getUserAise());
        negativacao.setSituacao(SituacaoNegativacao.GERADA);
        negativacao.setNumeroControle(negativacao.gerarNumeroControle(contextService.getEntidadePrincipal()));

		// The same stopwatch is restarted to time only the item loop.
		stopwatch.reset().start();
		// Creates one item per debit, holding a DebitoParcelaTributo reference and the four copied
		// values. An empty debit list gives a negativação with no items.
		item.getDebitos().forEach(debito -> {
            NegativacaoItem negativacaoItem = new NegativacaoItem();
            negativacaoItem.setNegativacao(negativacao);
            negativacaoItem.setDebitoParcelaTributo(this.debitoParcelaTributoRepository.getReferenceById(debito.getIddebitoparcelareceita()));
            negativacaoItem.setValorPrincipal(debito.getValorprincipal());
            negativacaoItem.setValorJuros(debito.getValorjuros());
            negativacaoItem.setValorMulta(debito.getValormulta());
            negativacaoItem.setValorCorrecao(debito.getValorcorrecao());
            negativacao.getItens().add(negativacaoItem);
        });
		stopwatch.stop();

		log.debug("Processamento de {} débitos levou {}", item.getDebitos().size(), stopwatch);
		stopwatchNegativacao.stop();
		log.debug("Finalizado criação da Negativação do Item {} levou - {}", item.getIdItem(),stopwatchNegativacao);
        return negativacao;
    }

	/**
	 * Only a GERADA record can be cancelled; any other situation, including CANCELADA, raises a
	 * validation error.
	 */
	public void cancelarNegativacao(Long id) {
		Negativacao negativacao = findById(id)
				.orElseThrow(() -> new EloValidationException(String.format("Negativação '%d' não encontrada.", id)));
		if(!SituacaoNegativacao.GERADA.equals(negativacao.getSituacao())) {
			throw new EloValidationException(String.format("Situação da Negativação '%d' inválida para cancelar.", id));
		}
		setCancelada(negativacao);
		negativacaoRepository.save(negativacao);
	}

    /**
     * Both public entry points share one path, and the flag only chooses the message prefix.
     */
    public void saveObservacoesRegistroNegativacao(Long idNegativacao) {
        saveObservacoesNegativacao(idNegativacao, true);
    }

    public void saveObservacoesExclusaoRegistroNegativacao(Long idNegativacao) {
        saveObservacoesNegativacao(idNegativacao, false);
    }

    /**
     * Lote and sequence come from the first row only, and an empty result writes nothing. For
     * example, id 15, lote 3, sequence 2 with negativado true gives "Registrado Negativação —
     * Negativação Nº 15 do lote Nº 3, sequência 2.".
     */
    private void saveObservacoesNegativacao(final Long idNegativacao, final boolean negativado) {
        List<NegativacaoObservacaoDTO> itens = negativacaoItemService.findItensParaObservacao(idNegativacao);
        if (itens.isEmpty()) return;
        NegativacaoObservacaoDTO ref = itens.getFirst();
        String msg = String.format("%s — Negativação Nº %d do lote Nº %d, sequência %d.",
                negativado ? "Registrado Negativação" : "Excluído Registro de Negativação",
                idNegativacao, ref.getIdLote(), ref.getSequencia());
        saveObservacoesDebito(itens, msg);
    }

    /**
     * Builds one observation per item, all with the same message, and saves them with a single
     * saveAll call.
     */
    private void saveObservacoesDebito(final List<NegativacaoObservacaoDTO> itens, final String msg) {
        debitoObservacaoService.saveAll(itens.stream()
                .map(item -> debitoObservacaoService.gerarDebitoObservacao(item.toDebitoIdDTO(), msg))
                .toList());
    }

    /**
     * Runs the repository update in a transaction, passing today's date and the negativação id.
     */
    @Transactional
    public void setNegativacaoParcela(Negativacao negativacao) {
        debitoParcelaRepository.setNegativacaoOnDebitoParcelas(LocalDate.now(), negativacao.getId());
    }

    /**
     * Uses the repository's integration-specific query instead of findById; a missing id raises a
     * validation error.
     */
    public Negativacao findOneForIntegracao(Long id) {
        return negativacaoRepository.findByIdForIntegracao(id)
                .orElseThrow(() -> new EloValidationException(String.format("Negativação '%d' não encontrada.", id)));
    }

    /**
     * inclusao picks which error field and error situation are set, and the other error field is
     * left as it was. The record is saved at once.
     */
    public void registrarErroIntegracao(final Negativacao negativacao, final boolean inclusao, final String mensagemErro) {
        if (inclusao) {
            negativacao.setErroInclusao(mensagemErro);
            negativacao.setSituacao(SituacaoNegativacao.ERRO_REGISTRO);
        } else {
            negativacao.setErroExclusao(mensagemErro);
            negativacao.setSituacao(SituacaoNegativacao.ERRO_EXCLUSAO);
        }
        negativacaoRepository.save(negativacao);
    }

    /**
     * The situation is passed by its enum name, so the repository receives a String.
     */
    public long countByLoteAndSituacao(Long idLote, SituacaoNegativacao situacao) {
        return negativacaoRepository.countByLoteAndSituacao(idLote, situacao.name());
    }

    private Pessoa getPessoaNegativacao(CadastroGeral cadastroGeral) {
		return PessoaCadastroUtils.getPessoaResponsavel(cadastroGeral);
	}

	/**
	 * Sets user, situation and date together but does not save; each caller saves afterwards.
	 */
	private void setCancelada(final Negativacao negativacao) {
		negativacao.setUsuarioCancelamento(SecurityUtils.getUserAise());
		negativacao.setSituacao(SituacaoNegativacao.CANCELADA);
		negativacao.setDataCancelamento(LocalDate.now());
	}

	/**
	 * Records not in GERADA stay unchanged but are still passed to saveAll with the cancelled
	 * ones.
	 */
	public void setCanceladas(final List<Negativacao> negativacoes) {
        negativacoes.forEach(negativacao -> {
            if(SituacaoNegativacao.GERADA.equals(negativacao.getSituacao())) {
                setCancelada(negativacao);
            }
        });
        negativacaoRepository.saveAll(negativacoes);
    }

	// Atribui à negativação os próximos valores das sequências de id
	private void getIdNegativacao(Negativacao negativacao) {
		// The entity manager factory is unwrapped to Hibernate's SessionFactoryImplementor, which
		// EloSequenceGenerator takes along with the sequence cache.
		EloSequenceGenerator.attrNextValues(negativacao, emf.unwrap(SessionFactoryImplementor.class), eloSequenceCache);
	}

}
