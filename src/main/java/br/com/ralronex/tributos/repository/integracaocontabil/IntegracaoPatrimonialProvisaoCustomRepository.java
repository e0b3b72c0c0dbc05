/*
 * Empty hook for custom queries, mixed into the provision repository.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoPatrimonialProvisaoCustomRepository {
}
