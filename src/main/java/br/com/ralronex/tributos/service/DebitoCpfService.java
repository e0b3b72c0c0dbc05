/*
 * Declares lookups of debts for a cpfCnpj value, one plain and one grouped.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoDTO;

import java.util.List;

public interface DebitoCpfService {

    List<DebitoDTO> getDebitosCpf(String cpfCnpj);

    List<DebitoDTO> getDebitosAgrupadosCpf(String cpfCnpj);
}
