package br.com.ralronex.core.jpa.support;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypedValue;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.ReflectionUtils;

/**
 * State shared by every use of {@link EloSequenceGenerator}: the {@code @EloSequence} fields of each
 * entity class, the parsed sequence name templates, the sequences known to exist in each database
 * and the last value handed out for columns numbered by "highest value plus one".
 */
@Component
public class EloSequenceCache implements BeanFactoryAware {

    private final Map<Class<?>, List<EloSequenceField>> fieldsByClass = new ConcurrentHashMap<>();

    private final Map<String, Expression> expressions = new ConcurrentHashMap<>();

    private final Set<String> existingSequences = ConcurrentHashMap.newKeySet();

    private final Map<String, Long> lastIssued = new ConcurrentHashMap<>();

    private final ExpressionParser parser = new SpelExpressionParser();

    private BeanFactory beanFactory;

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    List<EloSequenceField> getSequenceFields(Class<?> type) {
        return fieldsByClass.computeIfAbsent(type, EloSequenceField::scan);
    }

    boolean isKnownSequence(String key) {
        return existingSequences.contains(key);
    }

    void markSequence(String key) {
        existingSequences.add(key);
    }

    /**
     * The next value for a column numbered by "highest value plus one": one more than the larger of
     * the highest value in the database and the last value handed out here, so that rows not yet
     * flushed are not numbered twice.
     */
    long nextAfter(String key, long highestInDatabase) {
        return lastIssued.merge(key, highestInDatabase + 1,
                (last, candidate) -> Math.max(last + 1, candidate));
    }

    /**
     * Evaluates a {@code #{...}} template with {@code root} as the root object, the entity as
     * {@code #entity} and the beans of the application reachable by name (or {@code @name}).
     */
    String evaluate(String template, Object root, Object entity) {
        Expression expression = expressions.computeIfAbsent(template,
                text -> parser.parseExpression(text, ParserContext.TEMPLATE_EXPRESSION));
        StandardEvaluationContext context = new StandardEvaluationContext(root);
        context.setVariable("entity", entity);
        context.addPropertyAccessor(new DeclaredFieldAccessor());
        if (beanFactory != null) {
            context.setBeanResolver(new BeanFactoryResolver(beanFactory));
            context.addPropertyAccessor(new BeanNameAccessor(beanFactory));
        }
        Object value = expression.getValue(context);
        return value == null ? null : value.toString();
    }

    /**
     * The Hibernate session of the transaction running on this thread, when it belongs to the given
     * session factory; otherwise null.
     */
    Session currentSession(SessionFactoryImplementor sessionFactory) {
        if (entityManager == null || !TransactionSynchronizationManager.isActualTransactionActive()) {
            return null;
        }
        try {
            Session session = entityManager.unwrap(Session.class);
            SessionFactoryImplementor factory = session.getSessionFactory().unwrap(SessionFactoryImplementor.class);
            return factory == sessionFactory ? session : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reads private fields of the root object that have no getter.
     */
    private static final class DeclaredFieldAccessor implements PropertyAccessor {

        @Override
        public Class<?>[] getSpecificTargetClasses() {
            return null;
        }

        @Override
        public boolean canRead(EvaluationContext context, Object target, String name) {
            return target != null && ReflectionUtils.findField(target.getClass(), name) != null;
        }

        @Override
        public TypedValue read(EvaluationContext context, Object target, String name) throws AccessException {
            Field field = ReflectionUtils.findField(target.getClass(), name);
            if (field == null) {
                throw new AccessException("Campo " + name + " não encontrado em " + target.getClass().getName());
            }
            ReflectionUtils.makeAccessible(field);
            return new TypedValue(ReflectionUtils.getField(field, target));
        }

        @Override
        public boolean canWrite(EvaluationContext context, Object target, String name) {
            return false;
        }

        @Override
        public void write(EvaluationContext context, Object target, String name, Object newValue)
                throws AccessException {
            throw new AccessException("Somente leitura");
        }
    }

    /**
     * Resolves a plain name that is not a property of the root object to the bean of that name.
     */
    private static final class BeanNameAccessor implements PropertyAccessor {

        private final BeanFactory beanFactory;

        private BeanNameAccessor(BeanFactory beanFactory) {
            this.beanFactory = beanFactory;
        }

        @Override
        public Class<?>[] getSpecificTargetClasses() {
            return null;
        }

        @Override
        public boolean canRead(EvaluationContext context, Object target, String name) {
            return beanFactory.containsBean(name);
        }

        @Override
        public TypedValue read(EvaluationContext context, Object target, String name) {
            return new TypedValue(beanFactory.getBean(name));
        }

        @Override
        public boolean canWrite(EvaluationContext context, Object target, String name) {
            return false;
        }

        @Override
        public void write(EvaluationContext context, Object target, String name, Object newValue)
                throws AccessException {
            throw new AccessException("Somente leitura");
        }
    }
}
