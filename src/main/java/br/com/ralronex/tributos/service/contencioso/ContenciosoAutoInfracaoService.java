/*
 * Decides whether a contencioso comes from an auto de infração and, when it does, copies the
 * auto's debts that the contencioso lacks into it as new debt entries. Each new entry gets a
 * composite key built from the contencioso id and the debt's own fields, starts as awaiting
 * parecer, and carries one parcel per debt parcel. Linking a single debt to its auto and updating
 * the auto after a decision are handed to AutoInfracaoService. The contencioso passed in is
 * changed in place and returned.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcelaId;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoDebito;
import br.com.ralronex.tributos.service.autoinfracao.AutoInfracaoService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ContenciosoAutoInfracaoService {

    private final AutoInfracaoService autoInfracaoService;

    /**
     * True only when the contencioso has debts and every one has an auto id. The isEmpty check is
     * needed because allMatch on an empty stream returns true. For example, debts with auto ids 7
     * and null give false, and no debts at all also give false.
     */
    public boolean isContenciosoDeAutoDaInfracao(Contencioso contencioso) {

        List<ContenciosoDebito> debitos = contencioso.getDebitos();

        return !debitos.isEmpty() && debitos
            .stream()
            .allMatch(debito -> Objects.nonNull(debito.getIdAutoInfracaoFiscal()));
    }

    /**
     * Returns the same instance it receives. Contenciosos whose debts do not all point to an auto
     * pass through untouched.
     */
    public Contencioso atualizaContenciosoComDadosDoAutoDaInfracao(Contencioso contencioso) {

        return isContenciosoDeAutoDaInfracao(contencioso) ?
            insereDebitosDoAutoDaInfracaoNoContencioso(contencioso) :
            contencioso;
    }

    public void atualizarAutoAposExararContencioso(Contencioso contenciosoSaved, SituacaoContenciosoDebito parecer, Boolean cancelouDebito) {
        autoInfracaoService.atualizarAutoAposExararContencioso(contenciosoSaved, parecer, cancelouDebito);
    }

    /**
     * The lookup is by the debt's id. When an auto is found, its id is written onto the caller's
     * debt object and the link is recorded on the auto side as well. When none is found, nothing
     * changes.
     */
    public void vincularContenciosoComAuto(Contencioso contencioso, ContenciosoDebito debito) {

        Optional<AutoInfracao> autoInfracao = autoInfracaoService.findByDebito(debito.getIdDebito());

        autoInfracao.ifPresent(auto -> {
            debito.setIdAutoInfracaoFiscal(auto.getId());
            autoInfracaoService.vincularContencioso(auto.getId(), contencioso);
        });
    }

    /**
     * If no auto is linked to the contencioso, the contencioso is returned unchanged.
     */
    private Contencioso insereDebitosDoAutoDaInfracaoNoContencioso(Contencioso contencioso) {

        Optional<AutoInfracao> autoInfracaoOptional = autoInfracaoService.findByContencioso(contencioso);

        if (autoInfracaoOptional.isEmpty()) {
            return contencioso;
        }

        AutoInfracao autoInfracao = autoInfracaoOptional.get();

        // These are the ids of debts already in the contencioso, so the same debt is not added
        // twice.
        Set<Long> debitosContencioso = contencioso
            .getDebitos()
            .stream()
            .map(contenciosoDebito -> contenciosoDebito.getDebito().getId())
            .collect(Collectors.toSet());

        // Grouping by Debito gives one map entry per distinct debt, as decided by Debito's
        // equality. So if the auto lists rows for A, A and B and the contencioso already holds B,
        // one entry for A results.
        Map<Debito, List<AutoInfracaoDebito>> debitosParaAdicionarNoContencioso = autoInfracao
            .getDebitos()
            .stream()
            .filter(autoInfracaoDebito -> !debitosContencioso.contains(autoInfracaoDebito.getDebito().getId()))
            .collect(Collectors.groupingBy(AutoInfracaoDebito::getDebito));

        debitosParaAdicionarNoContencioso
            .forEach(((debito, autoInfracaoDebitos) -> {

                ContenciosoDebito contenciosoDebito = new ContenciosoDebito();
                contenciosoDebito.setId(mountContenciosoDebitoId(debito, contencioso));
                contenciosoDebito.setDebito(debito);
                // New entries share the auto's id, so isContenciosoDeAutoDaInfracao still holds
                // for the enlarged contencioso.
                contenciosoDebito.setSituacao(SituacaoContenciosoDebito.AGUARDANDOPARECER);
                contenciosoDebito.setIdAutoInfracaoFiscal(autoInfracao.getId());

                // This must run after setId, because each parcel key reads the contencioso id from
                // this entry's id.
                contenciosoDebito.setParcelas(mountContenciosoDebitoParcela(debito.getParcelas(), contenciosoDebito));

                contencioso.getDebitos().add(contenciosoDebito);
            }));

        return contencioso;
    }


    /**
     * The contencioso id must already be set, or the key carries null. Tipo and cadastro come from
     * the debt's CadastroGeral, and divida comes from its Divida.
     */
    private ContenciosoDebitoID mountContenciosoDebitoId(Debito debito, Contencioso contencioso) {

        ContenciosoDebitoID id = new ContenciosoDebitoID();

        id.setIdContencioso(contencioso.getId());
        id.setEntidade(debito.getEntidade());
        id.setExercicio(debito.getExercicio());
        id.setTipoCadastro(debito.getCadastroGeral().getTipoCadastro());
        id.setCadastroGeral(debito.getCadastroGeral().getCadastroGeral());
        id.setSubDivida(debito.getSubDivida());
        id.setDivida(debito.getDivida().getDivida());

        return id;
    }

    /**
     * Produces one entry per DebitoParcela, keeping that parcel's debt situation. An empty parcel
     * list gives an empty list.
     */
    private List<ContenciosoDebitoParcela> mountContenciosoDebitoParcela(
        List<DebitoParcela> parcelas,
        ContenciosoDebito contenciosoDebito) {

        return parcelas
            .stream()
            .map(parcela -> {

                ContenciosoDebitoParcela contenciosoDebitoParcela = new ContenciosoDebitoParcela();
                contenciosoDebitoParcela.setId(mountContenciosoDebitoParcelaId(parcela, contenciosoDebito));
                contenciosoDebitoParcela.setSituacaoDebito(parcela.getSituacaoDebito());

                return contenciosoDebitoParcela;
            })
            .collect(Collectors.toList());
    }

    /**
     * The key's id is the parent's contencioso id, and the rest is copied from the DebitoParcela
     * key. The raw tipoCadastro value there is converted through TipoCadastro.fromValue.
     */
    private ContenciosoDebitoParcelaId mountContenciosoDebitoParcelaId(DebitoParcela parcela, ContenciosoDebito contenciosoDebito) {

        ContenciosoDebitoParcelaId id = new ContenciosoDebitoParcelaId();

        id.setId(contenciosoDebito.getId().getIdContencioso());
        id.setEntidade(parcela.getId().getEntidade());
        id.setExercicio(parcela.getId().getExercicio());
        id.setTipoCadastro(TipoCadastro.fromValue(parcela.getId().getTipoCadastro()));
        id.setCadastroGeral(parcela.getId().getCadastroGeral());
        id.setSubDivida(parcela.getId().getSubDivida());
        id.setDivida(parcela.getId().getDivida());
        id.setParcela(parcela.getId().getParcela());

        return id;
    }


}
