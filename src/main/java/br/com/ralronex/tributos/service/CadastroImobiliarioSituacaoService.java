/*
 * Keeps the situação history of a cadastro imobiliário. A new entry is appended only when the
 * current situação differs from the entry with the highest sequence, and afterwards only that
 * newest entry stays marked atual.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class CadastroImobiliarioSituacaoService {

    /**
     * For example, with entries 1 and 2 where entry 2 holds situação A and the cadastro now has B,
     * a new entry with sequence getUltimaSequenciaSituacao()+1 is added as atual and the older
     * entries are cleared. If the situação is still A, nothing changes. The cadastro's situação
     * must be non-null.
     */
    public void setAtualSituacao(CadastroImobiliario imobiliario) {
        CadastroImobiliarioSituacao ultimaSituacao = getSituacaoUltimaSequencia(imobiliario.getSituacoes());
        if ((Objects.isNull(ultimaSituacao) || !imobiliario.getSituacaoImobiliario().getId().equals(ultimaSituacao.getSituacaoImobiliario().getId()))) {
            CadastroImobiliarioSituacao imobiliarioSituacao = new CadastroImobiliarioSituacao();
            imobiliarioSituacao.setSequencia(imobiliario.getUltimaSequenciaSituacao() + 1L);
            imobiliarioSituacao.setAtual(true);
            imobiliarioSituacao.setSituacaoImobiliario(imobiliario.getSituacaoImobiliario());
            imobiliario.getSituacoes().add(imobiliarioSituacao);

            setAtualFalseSituacoes(imobiliario.getSituacoes());
        }
    }

    /**
     * Looks up the newest entry again after the append, and leaves atual unchanged on any entry
     * that shares its sequence.
     */
    private void setAtualFalseSituacoes(List<CadastroImobiliarioSituacao> situacoes) {
        CadastroImobiliarioSituacao ultimaSituacao = getSituacaoUltimaSequencia(situacoes);
        if (Objects.nonNull(ultimaSituacao)) {
            situacoes.stream()
                    .filter(situacao -> !ultimaSituacao.getSequencia().equals(situacao.getSequencia()))
                    .forEach(situacao -> situacao.setAtual(false));
        }
    }

    private CadastroImobiliarioSituacao getSituacaoUltimaSequencia(List<CadastroImobiliarioSituacao> situacoes) {
        // Entries with a null sequence are ignored, and null is returned when no entry has a
        // sequence.
        return situacoes.stream().filter(situacao -> Objects.nonNull(situacao.getSequencia())).max(Comparator.comparingLong(CadastroImobiliarioSituacao::getSequencia)).orElse(null);
    }
}
