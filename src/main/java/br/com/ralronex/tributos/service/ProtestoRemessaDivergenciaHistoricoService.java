/*
 * Stores a user's decision on a batch of remittance divergences as history rows. One
 * ProtestoRemessaDivergencia is built per DTO, and all of them are written in a single saveAll
 * call inside one transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaDivergencia;
import br.com.ralronex.tributos.dto.DivergenciaRegistroDTO;
import br.com.ralronex.tributos.enums.DecisaoDivergenciaRemessa;
import br.com.ralronex.tributos.repository.ProtestoRemessaDivergenciaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ProtestoRemessaDivergenciaHistoricoService {

    private final ProtestoRemessaDivergenciaRepository protestoRemessaDivergenciaRepository;

    @Transactional
    public void registrarDecisao(
            List<DivergenciaRegistroDTO> divergencias,
            DecisaoDivergenciaRemessa decisao
    ) {
        // A null or empty list returns before the user lookup, so nothing is written.
        if (Objects.isNull(divergencias) || divergencias.isEmpty()) {
            return;
        }
        // The user name and timestamp are taken once, so every row written by one call carries the
        // same user and time values.
        String usuario = SecurityUtils.getUserName();
        LocalDateTime dataHora = LocalDateTime.now();

        List<ProtestoRemessaDivergencia> historicos = divergencias.stream()
                .map(divergencia -> criarHistorico(divergencia, decisao, usuario, dataHora))
                .collect(Collectors.toList());

        protestoRemessaDivergenciaRepository.saveAll(historicos);
    }

    /**
     * Copies the protest id, the document and its exercicio from the DTO and adds the shared
     * decision, user and time; no other fields are set here.
     */
    private ProtestoRemessaDivergencia criarHistorico(
            DivergenciaRegistroDTO divergencia,
            DecisaoDivergenciaRemessa decisao,
            String usuario,
            LocalDateTime dataHora
    ) {
        ProtestoRemessaDivergencia historico = new ProtestoRemessaDivergencia();
        historico.setIdProtesto(divergencia.getIdProtesto());
        historico.setDocumento(divergencia.getDocumento());
        historico.setExercicioDocumento(divergencia.getExercicioDocumento());
        historico.setDecisao(decisao);
        historico.setUsuario(usuario);
        historico.setDataHora(dataHora);
        return historico;
    }

}
