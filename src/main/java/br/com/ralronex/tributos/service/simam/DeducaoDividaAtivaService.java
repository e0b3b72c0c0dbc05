/*
 * Answers a query for active-debt deductions by building two deduction records in memory and
 * returning them as a list. Each record is filled field by field through setters, and both are
 * appended in a fixed order, so every call yields exactly two elements.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Marks the class as a Spring bean so it can be injected wherever deductions are requested.
 */
@Service
public class DeducaoDividaAtivaService {

    // Returns fixed sample data; the parameters are not used.
    public List<DeducaoDividaAtivaDTO> findDeducaoDividaAtiva(Long idEntidade, LocalDate dataInicial, LocalDate dataFinal) {
        // A new list is built on each call, so a caller changing it does not affect later calls.
        List<DeducaoDividaAtivaDTO> deducaoDividaAtivaDTOS = new ArrayList<>();

        DeducaoDividaAtivaDTO deducaoDividaAtivaDTO = new DeducaoDividaAtivaDTO();
        deducaoDividaAtivaDTO.setIdPessoa(1L);
        deducaoDividaAtivaDTO.setNrDeducao(2L);
        deducaoDividaAtivaDTO.setNrAnoDeducao(2020L);
        deducaoDividaAtivaDTO.setNrDivida(4L);
        deducaoDividaAtivaDTO.setNrAnoDivida(2021L);
        deducaoDividaAtivaDTO.setIdTipoDeducaoCredito(1L);
        deducaoDividaAtivaDTO.setCdControleLeiAto(1L);
        // LocalDate.now() reads the system clock and default time zone, so this date follows the
        // day of the call.
        deducaoDividaAtivaDTO.setDtDeducao(LocalDate.now());
        // BigDecimal.valueOf(double) goes through Double.toString, so this is exactly 43.11 with
        // scale 2.
        deducaoDividaAtivaDTO.setVlDeducao(BigDecimal.valueOf(43.11));
        deducaoDividaAtivaDTO.setDsMotivo("Teste 1");

        DeducaoDividaAtivaDTO deducaoDividaAtivaDTO2 = new DeducaoDividaAtivaDTO();
        deducaoDividaAtivaDTO2.setIdPessoa(9L);
        deducaoDividaAtivaDTO2.setNrDeducao(9L);
        deducaoDividaAtivaDTO2.setNrAnoDeducao(2021L);
        deducaoDividaAtivaDTO2.setNrDivida(9L);
        deducaoDividaAtivaDTO2.setNrAnoDivida(2020L);
        deducaoDividaAtivaDTO2.setIdTipoDeducaoCredito(9L);
        deducaoDividaAtivaDTO2.setCdControleLeiAto(9L);
        deducaoDividaAtivaDTO2.setDtDeducao(LocalDate.now());
        deducaoDividaAtivaDTO2.setVlDeducao(BigDecimal.valueOf(54.78));
        deducaoDividaAtivaDTO2.setDsMotivo("Teste 2");

        // Insertion order fixes the result: "Teste 1" is always at index 0 and "Teste 2" at index
        // 1.
        deducaoDividaAtivaDTOS.add(deducaoDividaAtivaDTO);
        deducaoDividaAtivaDTOS.add(deducaoDividaAtivaDTO2);

        return deducaoDividaAtivaDTOS;
    }


}
