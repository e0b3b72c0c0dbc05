/*
 * Stores and reads progress snapshots of a batch reversal run in Redis, keyed by execution id, so
 * progress can be looked up later by that id alone. save and findByExecutionId apply the same
 * guards in the same order: the enabled flag, then a null id, then whether a RedisTemplate bean
 * exists. Any failing guard turns save into a no-op and makes the lookup return empty. Exceptions
 * thrown inside either method's try block are logged as warnings and swallowed, so a Redis outage
 * degrades to missing snapshots.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.notification.dto.EstornoParcelamentoEmLoteProgressDTO;

import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteProgressSnapshotService {

    private static final String ROUTINE_SLUG = "estorno-parcelamento";

    /**
     * Every set call passes this TTL, so each save restarts the one-day expiry of that execution's
     * snapshot.
     */
    private static final Duration TTL = Duration.ofDays(1);

    /**
     * The template is resolved on each call through the provider, so the service can exist without
     * a RedisTemplate bean and simply skips snapshot work.
     */
    private final ObjectProvider<RedisTemplate<String, Object>> redisTemplateProvider;

    /**
     * Defaults to true when the property is absent; false makes save do nothing and lookups return
     * empty.
     */
    @Value("${tributos.redis-snapshot.enabled:true}")
    private boolean redisSnapshotEnabled;

    public void save(EstornoParcelamentoEmLoteProgressDTO progress) {
        if (!redisSnapshotEnabled) {
            return;
        }
        if (progress == null || progress.getExecutionId() == null) {
            return;
        }
        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return;
        }
        try {
            redisTemplate.opsForValue().set(buildKey(progress.getExecutionId()), progress, TTL);
        } catch (Exception ex) {
            log.warn("Não foi possível persistir snapshot de estorno em lote no Redis. executionId={}", progress.getExecutionId(), ex);
        }
    }

    public Optional<EstornoParcelamentoEmLoteProgressDTO> findByExecutionId(Long executionId) {
        if (!redisSnapshotEnabled) {
            return Optional.empty();
        }
        if (executionId == null) {
            return Optional.empty();
        }
        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return Optional.empty();
        }
        try {
            Object raw = redisTemplate.opsForValue().get(buildKey(executionId));
            if (raw == null) {
                return Optional.empty();
            }
            // The stored value is cast back to the DTO; a value of another type raises
            // ClassCastException, which the catch below turns into an empty result.
            return Optional.of((EstornoParcelamentoEmLoteProgressDTO) raw);
        } catch (Exception ex) {
            log.warn("Não foi possível recuperar snapshot de estorno em lote do Redis. executionId={}", executionId, ex);
            return Optional.empty();
        }
    }

    private String buildKey(Long executionId) {
        return ProgressSnapshotKeyBuilder.build(ROUTINE_SLUG, executionId);
    }
}
